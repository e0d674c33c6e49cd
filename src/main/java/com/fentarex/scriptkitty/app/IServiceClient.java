/*
 * Callback that ServiceConnector runs with the ISKService interface when its binding to SKService
 * connects.
 */
package com.fentarex.scriptkitty.app;

import com.fentarex.scriptkitty.app.service.ISKService;

public interface IServiceClient {
    void onServiceConnected(ISKService service);
}
