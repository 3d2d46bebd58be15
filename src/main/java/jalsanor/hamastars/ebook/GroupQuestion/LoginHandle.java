/*
 * Drives a login form: a message handler on the looper of the thread that builds this object
 * reacts to numbered message types. The LOGIN_OK type checks the two fields, clears the password
 * field and starts a worker thread that calls loginOperation. loginOperation sends the account and
 * the encoded password to a web service and parses the reply as an integer status. Through the
 * same handler it shows and dismisses a progress dialog, hides the login view and shows a toast.
 * On success it stores the credentials in GlobalSetting and starts the test timer through
 * GroupExamHandle.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.LoginView;

public class LoginHandle {
    private final String LOG_TAG = LoginHandle.class.getSimpleName();
    
    private ProgressDialog loginProgressDialog;

    private Context context;

    private LoginView loginView;

    private CustomEditText accountEditText = null;

    private CustomEditText passwordEditText = null;

    /**
     * Messages are told apart by ordinal, so NULL is 0, LOGIN_OK 1, LOGIN_CANCEL 2 and so on up to
     * HIDE_LOGIN_VIEW at 7; inserting or reordering constants changes the numbers every sender
     * must use.
     */
    private enum LoginHandlerMessageType {
        NULL,
        LOGIN_OK,
        LOGIN_CANCEL,
        NO_USE,
        SHOW_PROGRESS_DIALOG,
        
        DISMISS_PROGRESS_DIALOG,
        
        CLEAR_PASSWORD,
        
        HIDE_LOGIN_VIEW
    }

    /**
     * Matched against the integer the service returns: FAIL is 0 and SUCCESS is 1.
     */
    private enum LoginStatus {
        FAIL,
        SUCCESS,
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * this LoginHandle. Each branch is a separate if on msg.what, and every message is reported as
     * handled by returning true.
     */
    public Handler loginHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LoginHandlerMessageType.LOGIN_OK.ordinal()) {
                loginView.setVisibility(View.VISIBLE);
                // If either field is empty, each empty one gets a prompt hint, taken from
                // Config.StringsDic when the key exists or from a built-in default, and the
                // handler returns without starting a login.
                if (accountEditText.getText().toString().isEmpty()
                        || passwordEditText.getText().toString().isEmpty()) {
                    if (accountEditText.getText().toString().isEmpty()) {
                        accountEditText
                                .setHint(Config.StringsDic
                                        .containsKey("keyInAccountMsg") ? Config.StringsDic
                                        .get("keyInAccountMsg") : "請輸入帳號");
                    }
                    if (passwordEditText.getText().toString().isEmpty()) {
                        passwordEditText
                                .setHint(Config.StringsDic
                                        .containsKey("keyInPasswordMsg") ? Config.StringsDic
                                        .get("keyInPasswordMsg") : "請輸入密碼");
                    }
                    return true;
                } else {
                    // With both fields filled, the hints are cleared before the request goes out.
                    accountEditText.setHint("");
                    passwordEditText.setHint("");
                }
                ((InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                
                // The web service call blocks, so it runs on a new thread rather than on the
                // handler's thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The password is read before CLEAR_PASSWORD is queued, so the typed value
                        // is the one sent to the service even though the field is emptied
                        // afterwards on the handler's thread.
                        String password = passwordEditText.getText().toString();
                        Message message = new Message();
                        message.obj = passwordEditText;
                        message.what = LoginHandlerMessageType.CLEAR_PASSWORD.ordinal();
                        loginHandler.sendMessage(message);
                        
                        loginOperation(accountEditText.getText().toString(), password);
                    }
                    
                }).start();

            }

            if (msg.what == LoginHandlerMessageType.LOGIN_CANCEL.ordinal()) {
                // Cancelling the login calls finish on Main.main.
                Main.main.finish();
            }

            if (msg.what == LoginHandlerMessageType.SHOW_PROGRESS_DIALOG
                    .ordinal()) {
                // A new dialog is created for each show message, and the field keeps only the
                // latest one for DISMISS_PROGRESS_DIALOG to close.
                loginProgressDialog = new ProgressDialog(context);
                loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loginProgressDialog.setMessage(Config.StringsDic.containsKey("loginpleasewait")?Config.StringsDic.get("loginpleasewait") : "登入中，請稍候！");
                loginProgressDialog.show();
            }

            if (msg.what == LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal()) {
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
            }
            
            if (msg.what == LoginHandlerMessageType.CLEAR_PASSWORD.ordinal()) {
                // The field to clear comes in msg.obj; a null or anything that is not an EditText
                // is ignored.
                if (msg.obj != null && msg.obj instanceof EditText) {
                    ((EditText) msg.obj).setText("");
                }
            }
            
            if (msg.what == LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal()) {
                loginView.setVisibility(View.GONE);
            }

            return true;
        }
    });

    public LoginHandle(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
        accountEditText = this.loginView.getAccountEditText();
        passwordEditText = this.loginView.getPasswordEditText();
    }

    /**
     * Runs the blocking service request, so it is called from a worker thread; the toasts are
     * posted to loginHandler.
     */
    public void loginOperation(String account, String password) {
        // Queued first, so the spinner is shown before any dismiss message that this call sends
        // later.
        loginHandler.sendEmptyMessage(LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal());
        
        // Starts at 0, the FAIL ordinal, so a request that throws or a reply that is not an
        // integer ends in the failure path.
        int loginStatus = 0;
        String serviceName = "MobileLoginByString";
        String parserName = "doc";

        String LocalWebUrl = "https://service.example/WebService/AccountService.asmx";
        try {
            WebService ws = new WebService(LocalWebUrl, serviceName);
            // The account goes through escapeXml; the password is inserted as
            // CipherUtility.getEncodePassword returns it.
            String data = "<UserData>"
                    + "<LoginID>" + escapeXml(account) + "</LoginID>"
                    + "<PassWord>" + CipherUtility.getEncodePassword(password)
                    + "</PassWord>" + "</UserData>";
            String response = ws.getWebServiceReportString(parserName, data);
            Log.d(LOG_TAG, "Web Service response = " + response);
            loginStatus = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
        // For example, a reply of "0" or any error above lands here, while "1" takes the success
        // branch.
        if (loginStatus == LoginStatus.FAIL.ordinal()) {
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
            // This runs on a worker thread, so the toast is shown on the handler's thread
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginfail") ? Config.StringsDic.get("loginfail") : "登入失敗", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (loginStatus == LoginStatus.SUCCESS.ordinal()) {
            // The credentials and the logged-in flag are stored before the view is hidden and the
            // test timer starts.
            GlobalSetting.Account = account;
            GlobalSetting.PassWord = password;
            GlobalSetting.isLogIn = true;
            // Dismiss and hide are queued in that order on the same handler, so the dialog closes
            // before the login view is set to GONE.
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal());
            
            // Runs on the worker thread, not through the handler.
            GroupExamHandle.startTestTime();
            
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginsuccess") ? Config.StringsDic.get("loginsuccess") : "登入成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Escapes user input placed inside the XML request document
    private static String escapeXml(String value) {
        // String.valueOf turns null into the text "null". "&" is replaced first so the entities
        // added by later replacements are not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
