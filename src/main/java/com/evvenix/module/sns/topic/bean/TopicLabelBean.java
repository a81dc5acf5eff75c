package com.evvenix.module.sns.topic.bean;

/**
 * A topic label: its id filters the recommendations, its name is the tab's text.
 */
public class TopicLabelBean {

    /**
     * Neither field has a default; either one is null if the reply leaves it out.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
