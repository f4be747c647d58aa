/*
 * Wraps a Handler on the looper of the constructing thread and forwards each message to onMessage,
 * whose boolean becomes handleMessage's result. cancelMessages removes only queued messages whose
 * what is 0, the what that MessageListenerRegistry.broadcast always uses.
 */
package com.opera.max.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MessageHandlerBase {
    final Handler handler;

    protected abstract boolean onMessage(int arg0, Object arg1);

    public MessageHandlerBase() {
        this(Looper.myLooper());
    }

    private MessageHandlerBase(Looper looper) {
        this.handler = new Handler(looper, new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                MessageHandlerBase messageHandler = MessageHandlerBase.this;
                int what = message.what;
                int arg1 = message.arg1;
                int arg2 = message.arg2;
                // Only arg1 and obj reach the subclass, so a broadcast of (x, 7) arrives as
                // onMessage(7, x).
                return messageHandler.onMessage(arg1, message.obj);
            }
        });
    }

    public final void cancelMessages() {
        this.handler.removeMessages(0);
    }
}
