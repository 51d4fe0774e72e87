/*
 * A Serializable bundle of what the web viewer needs, sent as an Intent extra. Only url has a
 * getter, and useClientTool and toolbarType are carried along unread here.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

/** What the web viewer opens (the "webViewerParams" extra): the page's url and how it is framed. */
public class WebViewerParams implements Serializable {
    private String url;
    private int useClientTool;
    private int toolbarType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
