package com.evvenix.ui;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener for callers that need none of the callbacks.
 */
public class DefaultImageLoadingListener extends SimpleImageLoadingListener {
}
