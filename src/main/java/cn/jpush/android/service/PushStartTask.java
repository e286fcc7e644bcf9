/*
 * Runs the push connection start and its follow-up, keeping service.isStarting true from before
 * startPushConnection until after onPushStarted returns.
 */
package cn.jpush.android.service;

import cn.jpush.android.util.Logger;

final class PushStartTask implements Runnable {

    final PushService service;

    PushStartTask(PushService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.isStarting = true;
        PushService.startPushConnection(service, false, true, true);
        Logger.verbose();
        PushService.onPushStarted(service);
        service.isStarting = false;
    }
}
