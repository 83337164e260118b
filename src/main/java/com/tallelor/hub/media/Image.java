/*
 * A link with optional pixel width and height; REL_COVER names the cover relation.
 */
package com.tallelor.hub.media;

public interface Image extends Link{
    public static final String REL_COVER = "cover";

    public Integer getWidth();
    public Integer getHeight();
}
