package com.draberen.feedbackhelper.utils;

import com.android.volley.toolbox.HurlStack;

/**
 * Volley's URL-connection stack for the file queue; MultipartRequest supplies the multipart body
 * and its content type.
 */
public class MultipartHurlStack extends HurlStack {
}
