/*
 * Uploads one crash report as a POST request through the Fabric HTTP call base class. send first
 * adds the API key, a fixed header and the kit version, then every header the report supplies. It
 * then adds the session id and the report's file or files as parts, reads the status code and maps
 * it through ResponseParser.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

import yxoteagt.B;

class HttpReportSender extends io.fabric.sdk.android.services.common.AbstractKitHttpCall implements ReportSender {

    public HttpReportSender(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url, io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.POST);
    }

    @Override
    public boolean send(ReportRequest reportRequest) {
        io.fabric.sdk.android.services.network.HttpRequest request = buildRequest(getHttpRequest(), reportRequest);
        request = attachFiles(request, reportRequest.report);

        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1983), B.a(1984) + getUrl());
        // The status code read here is the only input to the return value. The later lines only
        // log.
        final int statusCode = request.code();

        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1985), B.a(1986) + request.responseHeader(B.a(1987)));
        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1988), B.a(1989) + statusCode);

        // ResponseParser turns the status into a result code. Only 0 counts as sent, and any other
        // code makes send return false.
        return io.fabric.sdk.android.services.common.ResponseParser.parse(statusCode) == 0;
    }

    private io.fabric.sdk.android.services.network.HttpRequest buildRequest(io.fabric.sdk.android.services.network.HttpRequest request, ReportRequest reportRequest) {
        request = request
                .header(B.a(1979), reportRequest.apiKey)
                .header(B.a(1980), B.a(1981))
                .header(B.a(1982), kit.getVersion());

        // Every entry from the report's getHeaders() is added to the request.
        for (Map.Entry<String, String> entry : reportRequest.report.getHeaders().entrySet()) {
            request = request.header(entry);
        }

        return request;
    }

    private io.fabric.sdk.android.services.network.HttpRequest attachFiles(io.fabric.sdk.android.services.network.HttpRequest request, Report crashReport) {
        request.part(B.a(1967), crashReport.getSessionId());

        // A single file goes under one fixed part name. With several files, each part name
        // includes the file's index, so the third file uses index 2. A report with no files takes
        // the loop branch and sends only the session id.
        if (crashReport.getFiles().length == 1) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1968), B.a(1969) + crashReport.getFileName() + B.a(1970) + crashReport.getSessionId());
            return request.part(B.a(1971), crashReport.getFileName(), B.a(1972), crashReport.getFile());
        } else {
            int i = 0;
            for (File file : crashReport.getFiles()) {
                io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1973), B.a(1974) + file.getName() + B.a(1975) + crashReport.getSessionId());
                request.part(B.a(1976) + i + B.a(1977), file.getName(), B.a(1978), file);
                i += 1;
            }
            return request;
        }
    }
}
