package com.tallelor.cloud.common.bean;

import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * This class represents a country and its respective code
 * 
 *
 */
@JsonPropertyOrder({"id","code","name"})
@JsonTypeName("country")
public class Country extends NameCode {

}
