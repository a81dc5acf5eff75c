/*
 * Callback reporting a click together with its list of image strings.
 */
package com.evvenix.module.sns.topic.listener;

import java.util.ArrayList;

public interface DelImageListener {
    void onDelImageCountClick(ArrayList<String> imgList);
}
