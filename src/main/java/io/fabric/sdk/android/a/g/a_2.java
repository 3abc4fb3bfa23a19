package io.fabric.sdk.android.a.g;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;

import strings.StringTable;

abstract class a_2 extends io.fabric.sdk.android.services.common.AbstractKitHttpCall {

    public a_2(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
                           io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory,
                           io.fabric.sdk.android.services.network.HttpMethod httpRequestCallback) {
        super(kit, protocolAndHostOverride, url, requestFactory, httpRequestCallback);
    }

    /**
     * Sends the request and returns true only when ResponseParser.parse maps the status
     * code to 0.
     */
    public boolean a(d requestParams) {

        // Header values are set on b() first, then the multipart parts are added to the same
        // request.
        io.fabric.sdk.android.services.network.HttpRequest httpRequest = b(a(getHttpRequest(), requestParams), requestParams);

        io.fabric.sdk.android.c.h()
                .a(StringTable.get(6388), StringTable.get(6389) + this.getUrl());
        if (requestParams.j != null) {
            io.fabric.sdk.android.c.h().a(StringTable.get(6390), StringTable.get(6391) + requestParams.j.a);
            io.fabric.sdk.android.c.h().a(StringTable.get(6392),
                    StringTable.get(6393) + requestParams.j.c_3 + StringTable.get(6394) + requestParams.j.d);
        }
        final int statusCode = httpRequest.code();
        final String requestStatusMessage = StringTable.get(6395).equals(httpRequest.method()) ? StringTable.get(6396) : StringTable.get(6397);
        io.fabric.sdk.android.c.h().a(StringTable.get(6398), requestStatusMessage + StringTable.get(6399)
                + httpRequest.responseHeader(StringTable.get(6400)));
        io.fabric.sdk.android.c.h().a(StringTable.get(6401), StringTable.get(6402) + statusCode);

        return io.fabric.sdk.android.services.common.ResponseParser.parse(statusCode) == 0;
    }

    private io.fabric.sdk.android.services.network.HttpRequest a(io.fabric.sdk.android.services.network.HttpRequest httpRequest, d requestParams) {
        return httpRequest.header(StringTable.get(6365), requestParams.a)
                .header(StringTable.get(6366), StringTable.get(6367))
                .header(StringTable.get(6368), kit.a());
    }

    private io.fabric.sdk.android.services.network.HttpRequest b(io.fabric.sdk.android.services.network.HttpRequest httpRequest, d requestParams) {
        io.fabric.sdk.android.services.network.HttpRequest multipartRequest = httpRequest
                .part(StringTable.get(6369), requestParams.b)
                .part(StringTable.get(6370), requestParams.f)
                .part(StringTable.get(6371), requestParams.c)
                .part(StringTable.get(6372), requestParams.d)
                .part(StringTable.get(6373), Integer.valueOf(requestParams.g))
                .part(StringTable.get(6374), requestParams.h)
                .part(StringTable.get(6375), requestParams.i);

        // Part e is included only when CommonUtils.isNullOrEmpty returns false for it.
        if (!io.fabric.sdk.android.services.common.CommonUtils.isNullOrEmpty(requestParams.e)) {
            multipartRequest.part(StringTable.get(6376), requestParams.e);
        }

        // The icon parts are optional. If openRawResource throws NotFoundException, the error is
        // logged, none of the icon parts are added, and the request still proceeds.
        if (requestParams.j != null) {
            InputStream iconStream = null;
            // An unexpected failure closes the stream with its own message before rethrowing.
            try {
                try {
                    iconStream = kit.r().getResources().openRawResource(requestParams.j.b);
                    multipartRequest.part(StringTable.get(6377), requestParams.j.a)
                            .part(StringTable.get(6378), StringTable.get(6379), StringTable.get(6380), iconStream)
                            .part(StringTable.get(6381), Integer.valueOf(requestParams.j.c_3))
                            .part(StringTable.get(6382), Integer.valueOf(requestParams.j.d));
                } catch (Resources.NotFoundException e) {
                    io.fabric.sdk.android.c.h().e(StringTable.get(6383),
                            StringTable.get(6384) + requestParams.j.b, e);
                }
            } catch (Throwable e) {
                io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(iconStream, StringTable.get(6386));
                throw e;
            }
            // Closes the stream on both the normal path and the NotFoundException path. iconStream
            // is still null if the resource could not be opened.
            io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(iconStream, StringTable.get(6385));
        }

        if (requestParams.k != null) {
            // Each entry adds two parts, whose names are built from its a() value by the two
            // formatters below.
            for (io.fabric.sdk.android.k kit : requestParams.k) {
                multipartRequest.part(a(kit), kit.b());
                multipartRequest.part(b(kit), kit.c());
            }

        }

        return multipartRequest;
    }


    String a(io.fabric.sdk.android.k iconAttributes) {
        // Locale.US keeps generated part names the same on every device locale, for example when
        // formatting digits.
        return String.format(Locale.US, StringTable.get(6387), iconAttributes.a());
    }

    String b(io.fabric.sdk.android.k iconAttributes) {
        return String.format(Locale.US, StringTable.get(6403), iconAttributes.a());
    }

}
