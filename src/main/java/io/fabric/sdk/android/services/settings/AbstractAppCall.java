package io.fabric.sdk.android.services.settings;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;

import strings.StringTable;

abstract class AbstractAppCall extends io.fabric.sdk.android.services.common.AbstractKitHttpCall {

    public AbstractAppCall(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url,
                           io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory,
                           io.fabric.sdk.android.services.network.HttpMethod method) {
        super(kit, protocolAndHostOverride, url, requestFactory, method);
    }

    /**
     * Sends the request and returns true only when ResponseParser.parse maps the status
     * code to 0.
     */
    public boolean invoke(AppRequest requestParams) {

        // Header values are set on getHttpRequest() first, then the multipart parts are added to
        // the same request.
        io.fabric.sdk.android.services.network.HttpRequest httpRequest = applyMultipartDataTo(applyHeadersTo(getHttpRequest(), requestParams), requestParams);

        io.fabric.sdk.android.Fabric.getLogger()
                .debug(StringTable.get(6388), StringTable.get(6389) + this.getUrl());
        if (requestParams.icon != null) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6390), StringTable.get(6391) + requestParams.icon.hash);
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6392),
                    StringTable.get(6393) + requestParams.icon.width + StringTable.get(6394) + requestParams.icon.height);
        }
        final int statusCode = httpRequest.code();
        final String requestStatusMessage = StringTable.get(6395).equals(httpRequest.method()) ? StringTable.get(6396) : StringTable.get(6397);
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6398), requestStatusMessage + StringTable.get(6399)
                + httpRequest.responseHeader(StringTable.get(6400)));
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6401), StringTable.get(6402) + statusCode);

        return io.fabric.sdk.android.services.common.ResponseParser.parse(statusCode) == 0;
    }

    private io.fabric.sdk.android.services.network.HttpRequest applyHeadersTo(io.fabric.sdk.android.services.network.HttpRequest httpRequest, AppRequest requestParams) {
        return httpRequest.header(StringTable.get(6365), requestParams.apiKey)
                .header(StringTable.get(6366), StringTable.get(6367))
                .header(StringTable.get(6368), kit.getVersion());
    }

    private io.fabric.sdk.android.services.network.HttpRequest applyMultipartDataTo(io.fabric.sdk.android.services.network.HttpRequest httpRequest, AppRequest requestParams) {
        io.fabric.sdk.android.services.network.HttpRequest multipartRequest = httpRequest
                .part(StringTable.get(6369), requestParams.appId)
                .part(StringTable.get(6370), requestParams.name)
                .part(StringTable.get(6371), requestParams.displayVersion)
                .part(StringTable.get(6372), requestParams.buildVersion)
                .part(StringTable.get(6373), Integer.valueOf(requestParams.source))
                .part(StringTable.get(6374), requestParams.targetSdkVersion)
                .part(StringTable.get(6375), requestParams.builtSdkVersion);

        // Part e is included only when CommonUtils.isNullOrEmpty returns false for it.
        if (!io.fabric.sdk.android.services.common.CommonUtils.isNullOrEmpty(requestParams.instanceId)) {
            multipartRequest.part(StringTable.get(6376), requestParams.instanceId);
        }

        // The icon parts are optional. If openRawResource throws NotFoundException, the error is
        // logged, none of the icon parts are added, and the request still proceeds.
        if (requestParams.icon != null) {
            InputStream iconStream = null;
            // An unexpected failure closes the stream with its own message before rethrowing.
            try {
                try {
                    iconStream = kit.getContext().getResources().openRawResource(requestParams.icon.resourceId);
                    multipartRequest.part(StringTable.get(6377), requestParams.icon.hash)
                            .part(StringTable.get(6378), StringTable.get(6379), StringTable.get(6380), iconStream)
                            .part(StringTable.get(6381), Integer.valueOf(requestParams.icon.width))
                            .part(StringTable.get(6382), Integer.valueOf(requestParams.icon.height));
                } catch (Resources.NotFoundException e) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(6383),
                            StringTable.get(6384) + requestParams.icon.resourceId, e);
                }
            } catch (Throwable e) {
                io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(iconStream, StringTable.get(6386));
                throw e;
            }
            // Closes the stream on both the normal path and the NotFoundException path. iconStream
            // is still null if the resource could not be opened.
            io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(iconStream, StringTable.get(6385));
        }

        if (requestParams.kits != null) {
            // Each entry adds two parts, whose names are built from its getIdentifier() value by the
            // two formatters below.
            for (io.fabric.sdk.android.KitInfo kit : requestParams.kits) {
                multipartRequest.part(getKitVersionPartName(kit), kit.getVersion());
                multipartRequest.part(getKitBuildTypePartName(kit), kit.getBuildType());
            }

        }

        return multipartRequest;
    }


    String getKitVersionPartName(io.fabric.sdk.android.KitInfo kitInfo) {
        // Locale.US keeps generated part names the same on every device locale, for example when
        // formatting digits.
        return String.format(Locale.US, StringTable.get(6387), kitInfo.getIdentifier());
    }

    String getKitBuildTypePartName(io.fabric.sdk.android.KitInfo kitInfo) {
        return String.format(Locale.US, StringTable.get(6403), kitInfo.getIdentifier());
    }

}
