package com.tallelor.cloud.common.bean;

import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * This class represents a language
 * 
 *
 */
@JsonPropertyOrder({"id","code","name"})
@JsonTypeName("language")
public class Language extends NameCode{

}
