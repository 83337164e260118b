package com.tallelor.hub.media;

/**
 * Dummy class representing version 1 of the HUB. 
 * Used as option in JsonView annotation or other context specific annotations select
 * options according to the version of the HUB API /media library.
 *
 */
public class Version1 {

}
