/*
 * Handler subclass holding the same what codes as LoginDialog, 1 for OK and 2 for cancel;
 * handleMessage switches on msg.what with no cases.
 */
package jalsanor.hamastars.ebook.utility;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler
{
    private final int LOGIN_OK = 1;
    private final int LOGIN_CANCEL = 2;

    public MyHandler()
    {
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {

        }
    }
}
