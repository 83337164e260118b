/*
 * Keeps the tag categories, the tags under each named category and the user's current tag
 * selection as in-memory lists. The protected init and add methods fill categories and tags from
 * ClientCategory sublists. A selection is stored as a pair whose name is the category and whose
 * label is the tag. The getters return the live lists, so callers see later changes and can modify
 * them directly.
 */
package com.tallelor.android.hub;

import com.tallelor.hub.client.ClientCategory;
import com.tallelor.hub.client.ClientSublist;
import com.tallelor.hub.media.NameLabelPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubTags {

    // ----------------------- TAGS routines -------------------------
    
    private List<NameLabelPair> tagCategories = new ArrayList<NameLabelPair>();
    /**
     * Keyed by the name passed to addTagCategory, so a second call with the same name replaces the
     * earlier list.
     */
    private Map<String, List<NameLabelPair>> tags = new HashMap<String, List<NameLabelPair>>();

    private List<NameLabelPair> selected = new ArrayList<NameLabelPair>();

    
    protected HubTags() {}

    protected void initTagCategories(ClientSublist<ClientCategory> categories) {
        tagCategories.clear();
        for (ClientCategory cat : categories) {
            tagCategories.add(new Tag(cat));
        }
    }

    /**
     * A null sublist stores an empty list rather than nothing, so getTags returns an empty list,
     * not null, for that name.
     */
    protected void addTagCategory(String name, ClientSublist<ClientCategory> category) {
        List<NameLabelPair> cat = new ArrayList<NameLabelPair>();
        if (category != null) {
            for (ClientCategory p : category) {
                cat.add(new Tag(p));
            }
        }
        tags.put(name, cat);
    }
    
    
    //
    // tag categories
    //
    
    public List<NameLabelPair> getTagCategories() {
        return tagCategories;
    }
    
    //
    // tags
    //
    
    public List<NameLabelPair> getTags(String category) {
        // Returns null for a category name that was never added.
        return tags.get(category);
    }

    
    //
    // selected tags
    //
    
    public List<NameLabelPair> getSelected() {
        return selected;
    }
    
    public void clearAllSelected() {
        selected.clear();
    }
    
    /**
     * Matches are collected first and removed afterwards, because removing from selected while
     * iterating it would throw ConcurrentModificationException.
     */
    public void clearSelectedCategory(String category) {
        List<NameLabelPair> toRemove = new ArrayList<NameLabelPair>();
        
        for (NameLabelPair t : selected) {
            if (t.getName().equals(category)) {
                toRemove.add(t);
            }
        }
        for (NameLabelPair t : toRemove) {
            selected.remove(t);
        }
    }

    public boolean isSelected(String category, String tag) {
        for (NameLabelPair t : selected) {
            if (t.getName().equals(category) && t.getLabel().equals(tag)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes only the first matching pair, so duplicates left by repeated select calls remain.
     */
    public void unselect(String category, String tag) {
        NameLabelPair toRemove = null;
        for (NameLabelPair t : selected) {
            if (t.getName().equals(category) && t.getLabel().equals(tag)) {
                toRemove = t;
                break;
            }
        }
        if (toRemove != null) {
            selected.remove(toRemove);
        }
    }
    
    /**
     * Adds without checking for an equal pair already present, so repeated calls store duplicates.
     */
    public void select(String category, String tag) {
        selected.add(new Tag(category, tag));
    }

    
    /**
     * TAG
     */
    
    private class Tag implements NameLabelPair {

        Tag(String category, String tag) {
            label = tag;
            name = category;
        }
        
        Tag(ClientCategory category) {
            label = category.getLabel();
            name = category.getName();
        }

        String label;
        @Override
        public String getLabel() {
            return label;
        }
        
        String name;
        @Override
        public String getName() {
            return name;
        }
    }

}
