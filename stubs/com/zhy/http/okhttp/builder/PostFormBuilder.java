/*
 * Unlike the okhttputils builder, this one takes no files, headers, tag or id.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;

/** Replacement for okhttputils' form post builder: the URL and the form's fields. */
public class PostFormBuilder {

    private String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value == null ? "" : value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new okhttp3.Request.Builder().url(url).post(form.build()).build());
    }
}
