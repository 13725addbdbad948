/*
 * Implements Weex's image loader adapter interface with an empty body.
 */
package com.dratalia.ebike.weex.adapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class ImageAdapter implements IWXImgLoaderAdapter {
}
