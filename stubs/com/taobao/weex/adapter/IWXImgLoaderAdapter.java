// Stand-in for the Weex SDK's image loader adapter type (not served by any registry).
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
