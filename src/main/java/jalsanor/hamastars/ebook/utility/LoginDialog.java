/*
 * Builds a modal login prompt in one of two forms and reports the outcome to a Handler.
 * NormalDialog or DialogbyView fills an AlertDialog.Builder with account and password rows made
 * from text labels. CustomDialog builds a framed layout from asset images, with its own edit
 * fields and image buttons, and stores it in customLoginLayout. showLoginDialog shows the framed
 * layout when the config flag allows and CustomDialog has run, and shows the builder otherwise. On
 * OK the typed account and password are copied into GlobalSetting and then a message with what 1
 * is sent; cancel sends what 2.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class LoginDialog
{
    /**
     * Log tag passed to DebugMessage by both framed-dialog button listeners.
     */
    final String DEV = "LoginDialog";
    /**
     * Codes carried in msg.what; MyHandler declares the same two values, so both places must
     * change together.
     */
    private final int LOGIN_OK = 1;
    private final int LOGIN_CANCEL = 	2;
    /**
     * Width in pixels given to the root layout built by pwLinearView; only the builder-based
     * content uses it, the framed layout does not.
     */
    private int windowWidth = 400;
    Context activity;
    AlertDialog.Builder builder;
    /**
     * Used for the labels and fields of the builder-based views; the framed dialog sets its own
     * sizes of 20 and 22 sp instead.
     */
    private float textSize = 18;// default textSize

    /**
     * Assigned afresh each time createAccountLinear and createPasswordLinear run, so getAccount,
     * getPassword and the builder OK buttons read the most recently built fields.
     */
    CustomEditText accEdit;
    CustomEditText passEdit;


    // Custom login dialog
    private LinearLayout customLoginLayout;
    /**
     * Fields of the framed layout, replaced on each CustomDialog call; the framed login listener
     * copies nothing while either is null.
     */
    CustomEditText accountTextView;
    CustomEditText passwordTextView;

    /**
     * Only picks the text size here; no view or dialog exists until one of the build methods runs.
     */
    public LoginDialog(Context activity)
    {
        this.activity = activity;

        if (Config.platForm == GlobalSetting.PlatForm.Phone)
        {
            textSize = 16;
        }

    }

    /**
     * Target of sendMessage; any OK or Cancel press reaches handler.sendMessage, so setHandler
     * must have been called before then.
     */
    public Handler handler;

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Needs a prior build call: CustomDialog for the framed path, or NormalDialog or DialogbyView
     * for the builder path. Each framed showing wraps the same stored layout in a newly created
     * Dialog.
     */
    public void showLoginDialog()
    {
        if (Config.isEnableCustomLoginDialog && customLoginLayout != null)
        {
            customLoginDialog = new Dialog(activity);
            customLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A View can have only one parent, and setContentView would throw
            // IllegalStateException if the layout were still attached to a dialog shown earlier,
            // so it is detached first.
            if (customLoginLayout.getParent() != null)
                ((ViewGroup) customLoginLayout.getParent()).removeView(customLoginLayout);
            customLoginDialog.setContentView(customLoginLayout);
            // With cancel disabled, neither the back key nor an outside tap closes the prompt; it
            // closes only through the image buttons, which dismiss it themselves after sending
            // their message.
            customLoginDialog.setCancelable(false);
            customLoginDialog.show();
        } else
            builder.show();
    }

    /**
     * Wraps a caller-built view rather than pwLinearView. The OK button still reads accEdit and
     * passEdit, which only the two create methods assign, so those must have run before OK is
     * pressed.
     */
    public void DialogbyView(RelativeLayout view, String title)
    {
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(view);

        // Button labels are fixed English text here, whereas NormalDialog looks its labels up in
        // Config.StringsDic.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                sendMessage(LOGIN_CANCEL);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Credentials are written to GlobalSetting before the message is queued, so the
                // handler sees the new values when it runs.
                GlobalSetting.Account = accEdit.getText().toString();
                GlobalSetting.PassWord = passEdit.getText().toString();
                sendMessage(LOGIN_OK);
            }
        });

        // Back cannot close the dialog, so the user ends it through OK or Cancel, and each of
        // those sends a message.
        builder.setCancelable(false);
    }

    /**
     * Builds one horizontal row: a label from the Config.StringsDic key account, then accEdit
     * prefilled with GlobalSetting.Account. The context argument is used only for the row itself;
     * the label and the field are created with the stored activity.
     */
    public LinearLayout createAccountLinear(Context context)
    {
        // account
        // create account linear
        LinearLayout accountLinearLayout = new LinearLayout(context);
        // The label sits left of the edit field, and the field takes
        // the rest of the row.
        accountLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // account prefix - TextView
        TextView accView = new TextView(activity);
        // Two spaces on each side keep the label text apart from the row edge and from the field.
        accView.setText("  " + Config.StringsDic.get("account") + "  ");
        accView.setTextSize(textSize);
        accView.setSingleLine(true);
        // A single line with an end ellipsis keeps a long label from wrapping; it is cut at the
        // end instead.
        accView.setEllipsize(TextUtils.TruncateAt.END);
        accView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        accView.setPadding(5, 5, 5, 5);

        // define accountTextView params
        LinearLayout.LayoutParams accParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // create account input window - EditText
        accEdit = new CustomEditText(activity);
        accEdit.setTextSize(textSize);
        accEdit.setPadding(5, 5, 5, 5);
        // Prefilling from GlobalSetting brings back the account copied out by the last OK when the
        // dialog is built again.
        accEdit.setText(GlobalSetting.Account);

        accountLinearLayout.addView(accView, accParams);// prefix - account TextView
        accountLinearLayout.addView(accEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));// account edit
        return accountLinearLayout;
    }

    /**
     * Mirrors createAccountLinear for the password row: label key password, field assigned to
     * passEdit and prefilled from GlobalSetting.PassWord.
     */
    public LinearLayout createPasswordLinear(Context context)
    {
        // password
        // create password linear
        LinearLayout passLinearLayout = new LinearLayout(context);
        passLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // password prefix - TextView
        TextView passView = new TextView(activity);
        passView.setText("  " + Config.StringsDic.get("password") + "  ");
        passView.setTextSize(textSize);
        passView.setSingleLine(true);
        passView.setEllipsize(TextUtils.TruncateAt.END);
        passView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        passView.setPadding(5, 5, 5, 5);

        // define passwordTextView params
        LinearLayout.LayoutParams passLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // create password input window - EditText
        passEdit = new CustomEditText(activity);
        passEdit.setTextSize(textSize);
        // The transformation draws dots in place of characters; getText still returns the plain
        // typed text that OK copies out.
        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // A stored password reappears here, shown masked.
        passEdit.setText(GlobalSetting.PassWord);
        passEdit.setPadding(5, 5, 5, 5);

        passLinearLayout.addView(passView, passLayout);// prefix - Password TextView
        passLinearLayout.addView(passEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));// password edit
        return passLinearLayout;
    }

    /**
     * Stacks into a vertical layout windowWidth pixels wide, from top to bottom: an optional red
     * error-count line, the account row, the password row and an optional instruction line. It
     * also reassigns accEdit and passEdit through the two create methods.
     */
    public LinearLayout pwLinearView(Context context)
    {
        // Root linear layout
        LinearLayout view = new LinearLayout(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(windowWidth, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(viewParams);

        // 若錯誤登入後會刪除檔案,需顯示使用者已登入錯誤幾次
        if (Config.errorLoginLockDelete)
        {
            // A missing ErrorCount reads as 0, which
            // hides the warning line.
            int errorTime = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getInt("ErrorCount", 0);

            // Example: with ErrorCount stored as 2, a red line shows the count 2. This class only
            // reads the count and never writes it.
            if (errorTime != 0)
            {
                // 顯示登入錯誤次數textView
                TextView errorTimesView = new TextView(context);
                errorTimesView.setText("登入錯誤次數 : " + errorTime + "次  (註:3次以上將刪除文件)");
                errorTimesView.setTextSize(textSize);
                errorTimesView.setGravity(Gravity.CENTER_VERTICAL);
                errorTimesView.setPadding(5, 5, 5, 5);
                errorTimesView.setTextColor(Color.RED);
                // Added before the input rows so the warning sits above them.
                view.addView(errorTimesView);
            }
        }

        /* Account linear */
        LinearLayout inputLayout = createAccountLinear(context);
        inputLayout.setPadding(5, 5, 5, 5);
        view.addView(inputLayout);

        /* Password lienar */
        inputLayout = createPasswordLinear(context);
        inputLayout.setPadding(5, 5, 5, 5);
        view.addView(inputLayout);

        // Both null and an empty string skip the instruction line.
        if (Config.loginDialogInstruction != null && !Config.loginDialogInstruction.equals(""))
        {
            TextView instructionLayout = new TextView(context);
            instructionLayout.setText(Config.loginDialogInstruction);
            instructionLayout.setTextSize(textSize);
            instructionLayout.setGravity(Gravity.CENTER);
            instructionLayout.setPadding(5, 5, 5, 5);
            instructionLayout.setTextColor(Color.WHITE);
            view.addView(instructionLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        return view;
    }

    // return account text
    public String getAccount()
    {
        // Reads the field from the latest createAccountLinear call, so that method must have run
        // first.
        return accEdit.getText().toString();
    }

    // return Password text
    public String getPassword()
    {
        return passEdit.getText().toString();
    }

    /**
     * Standard login prompt built around pwLinearView, which also assigns accEdit and passEdit, so
     * the OK handler reads the very fields shown in this dialog. A null title leaves the dialog
     * without one.
     */
    public void NormalDialog(String title)
    {
        builder = new AlertDialog.Builder(activity);
        if (title != null) builder.setTitle(title);
        builder.setView(pwLinearView(activity));

        // define cancel button
        builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                sendMessage(LOGIN_CANCEL);
            }
        });

        // define ok button
        builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // get the EdiText inputs (account and password
                GlobalSetting.Account = getAccount();
                // Both values are stored before sendMessage, as in DialogbyView.
                GlobalSetting.PassWord = getPassword();
                sendMessage(LOGIN_OK);
            }
        });
        builder.setCancelable(false);
    }

    /**
     * Multipliers applied after bitmap sizes are divided by 4, so the effective scale is ratio/4:
     * 0.75, 1, 1.5, 2 and 3 for the five densities, matching densityDpi/160.
     */
    private static class ScalingRatio
    {
        static final double LOW_DENSITY = 3;
        static final double MEDIUM_DENSITY = 4;
        static final double HIGH_DENSITY = 6;
        static final double EXTRA_HIGH_DENSITY = 8;
        static final double EXTRA_LARGE_HIGH_DENSITY = 12;
    }

    /**
     * The five densityDpi values that getTargetRatio matches exactly; any other value falls to the
     * medium ratio.
     */
    private static class DensityDPI
    {
        static final int LOW_DENSITY = 120;
        static final int MEDIUM_DENSITY = 160;
        static final int HIGH_DENSITY = 240;
        static final int EXTRA_HIGH_DENSITY = 320;
        static final int EXTRA_LARGE_HIGH_DENSITY = 480;
    }

    /**
     * Maps densityDpi to a ScalingRatio by exact match. Example: 320 gives 8, so a 100-pixel-wide
     * asset becomes (100/4.0)*8 = 200 pixels; an unlisted density such as 213 gives 4, which
     * leaves sizes at 1:1.
     */
    private double getTargetRatio(int currentDpi)
    {
        double targetRatio;
        switch (currentDpi)
        {
            case DensityDPI.LOW_DENSITY:
                targetRatio = ScalingRatio.LOW_DENSITY;
                break;
            case DensityDPI.MEDIUM_DENSITY:
                targetRatio = ScalingRatio.MEDIUM_DENSITY;
                break;
            case DensityDPI.HIGH_DENSITY:
                targetRatio = ScalingRatio.HIGH_DENSITY;
                break;
            case DensityDPI.EXTRA_HIGH_DENSITY:
                targetRatio = ScalingRatio.EXTRA_HIGH_DENSITY;
                break;
            case DensityDPI.EXTRA_LARGE_HIGH_DENSITY:
                targetRatio = ScalingRatio.EXTRA_LARGE_HIGH_DENSITY;
                break;
            default:
                targetRatio = ScalingRatio.MEDIUM_DENSITY;
                break;
        }
        return targetRatio;
    }

    /**
     * Builds the framed login layout without showing it and stores it in customLoginLayout for
     * showLoginDialog. The header and footer rows each hold a fixed left image, a weighted centre
     * image that stretches and a fixed right image. The middle row puts the account, password and
     * button rows between a left and a right edge image. Each image view is sized from its own
     * bitmap, scaled by getTargetRatio.
     */
    public void CustomDialog()
    {
        // densityDpi, read from the activity's resources, sets the scale for every image below.
        final int currentDpi = new ContextWrapper(activity).getResources().getDisplayMetrics().densityDpi;
        double TARGET_RATIO = getTargetRatio(currentDpi);

        /* Set dialog header. */
        Bitmap headerLeftBitmap = LoadAssetsImage.loadBitmap("custom_login01.png");
        Bitmap headerCenterBitmap = LoadAssetsImage.loadBitmap("custom_login02.png");
        Bitmap headerRightBitmap = LoadAssetsImage.loadBitmap("custom_login03.png");

        ImageView headerLeftImage = new ImageView(activity);
        // Sizes are (bitmap size / 4.0) * ratio, truncated by the int cast; e.g. a 101-pixel width
        // at 240 dpi gives 25.25*6 = 151.5, stored as 151.
        headerLeftImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((headerLeftBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((headerLeftBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        // The background drawable is stretched to the computed view size.
        headerLeftImage.setBackgroundDrawable(new BitmapDrawable(headerLeftBitmap));

        LinearLayout.LayoutParams headerCenterParams = new LinearLayout.LayoutParams(
                (int) ((headerCenterBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((headerCenterBitmap.getHeight() / 4.0) * TARGET_RATIO));
        // Weight 1 gives the centre image the width that the fixed corner images leave over in the
        // full-width bar.
        headerCenterParams.weight = 1.0f;

        ImageView headerCenterImage = new ImageView(activity);
        headerCenterImage.setLayoutParams(headerCenterParams);
        headerCenterImage.setBackgroundDrawable(new BitmapDrawable(headerCenterBitmap));
        headerCenterImage.setScaleType(ScaleType.FIT_XY);

        ImageView headerRightImage = new ImageView(activity);
        headerRightImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((headerRightBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((headerRightBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        headerRightImage.setBackgroundDrawable(new BitmapDrawable(headerRightBitmap));

        LinearLayout headerBarLayout = new LinearLayout(activity);
        headerBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        headerBarLayout.setOrientation(LinearLayout.HORIZONTAL);

        headerBarLayout.addView(headerLeftImage);
        headerBarLayout.addView(headerCenterImage);
        headerBarLayout.addView(headerRightImage);
        /* Set dialog header end. */

        /* Set dialog content. */
        Bitmap contentLeftBitmap = LoadAssetsImage.loadBitmap("custom_login04.png");
        Bitmap accountLabelBitmap = LoadAssetsImage.loadBitmap("custom_login_account.png");
        Bitmap passwordLabelBitmap = LoadAssetsImage.loadBitmap("custom_login_password.png");
        Bitmap loginButtonBitmap = LoadAssetsImage.loadBitmap("custom_login_ok.png");
        Bitmap cancelButtonBitmap = LoadAssetsImage.loadBitmap("custom_login_cancel.png");
        Bitmap contentRightBitmap = LoadAssetsImage.loadBitmap("custom_login06.png");

        ImageView contentLeftImage = new ImageView(activity);
        contentLeftImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((contentLeftBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((contentLeftBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        contentLeftImage.setBackgroundDrawable(new BitmapDrawable(contentLeftBitmap));

        /* Set label content. */
        ImageView accountLabelImage = new ImageView(activity);
        accountLabelImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((accountLabelBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((accountLabelBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        accountLabelImage.setBackgroundDrawable(new BitmapDrawable(accountLabelBitmap));

        LinearLayout.LayoutParams accountTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // With weight 1 the field takes the width left beside its label image in the row.
        accountTextParams.weight = 1.0f;

        accountTextView = new CustomEditText(activity);
        accountTextView.setLayoutParams(accountTextParams);
        accountTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        accountTextView.setTextColor(Color.BLACK);
        accountTextView.setBackgroundColor(Color.WHITE);
        accountTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        accountTextView.setSingleLine(true);
        // Single-line field; ellipsizing at START trims the beginning of text that does not fit.
        accountTextView.setEllipsize(TextUtils.TruncateAt.START);
        accountTextView.setPadding(1, 1, 1, 1);

        LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The account, password and button rows each carry weight 1 inside the inner column.
        accountLayoutParams.weight = 1.0f;
        accountLayoutParams.gravity = Gravity.CENTER;

        LinearLayout accountLayout = new LinearLayout(activity);
        accountLayout.setLayoutParams(accountLayoutParams);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountLayout.addView(accountLabelImage);
        accountLayout.addView(accountTextView);

        ImageView passwordLabelImage = new ImageView(activity);
        passwordLabelImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((passwordLabelBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((passwordLabelBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        passwordLabelImage.setBackgroundDrawable(new BitmapDrawable(passwordLabelBitmap));

        LinearLayout.LayoutParams passwordTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        passwordTextParams.weight = 1.0f;

        passwordTextView = new CustomEditText(activity);
        passwordTextView.setLayoutParams(passwordTextParams);
        // The password variation together with the transformation set below keeps the typed
        // characters hidden.
        passwordTextView.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextView.setTextColor(Color.BLACK);
        passwordTextView.setBackgroundColor(Color.WHITE);
        passwordTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        passwordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        passwordTextView.setSingleLine(true);
        passwordTextView.setEllipsize(TextUtils.TruncateAt.START);
        passwordTextView.setPadding(1, 1, 1, 1);
        passwordTextView.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        passwordLayoutParams.weight = 1.0f;
        passwordLayoutParams.gravity = Gravity.CENTER;

        LinearLayout passwordLayout = new LinearLayout(activity);
        passwordLayout.setLayoutParams(passwordLayoutParams);
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
        passwordLayout.addView(passwordLabelImage);
        passwordLayout.addView(passwordTextView);

        /* Set label content end. */

        /* Set button content. */
        ImageButton loginButton = new ImageButton(activity);
        loginButton.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((loginButtonBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((loginButtonBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        loginButton.setBackgroundDrawable(new BitmapDrawable(loginButtonBitmap));
        // The listener fields are initialised before the constructor body runs, so they already
        // exist when this method attaches them.
        loginButton.setOnClickListener(customDialogLoginEvent);

        ImageButton cancelButton = new ImageButton(activity);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((cancelButtonBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((cancelButtonBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        cancelButton.setBackgroundDrawable(new BitmapDrawable(cancelButtonBitmap));
        cancelButton.setOnClickListener(customDialogCancelEvent);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        buttonLayoutParams.weight = 1.0f;
        buttonLayoutParams.gravity = Gravity.CENTER;

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.addView(loginButton);
        buttonLayout.addView(cancelButton);
        /* Set button content end. */

        LinearLayout contentInnerLayout = new LinearLayout(activity);
        contentInnerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.FILL_PARENT
        ));
        contentInnerLayout.setOrientation(LinearLayout.VERTICAL);
        // custom_login05 is stretched behind the three rows as the inner column's background.
        contentInnerLayout.setBackgroundDrawable(new BitmapDrawable(
                LoadAssetsImage.loadBitmap("custom_login05.png")
        ));
        contentInnerLayout.addView(accountLayout);
        contentInnerLayout.addView(passwordLayout);
        contentInnerLayout.addView(buttonLayout);

        ImageView contentRightImage = new ImageView(activity);
        contentRightImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((contentRightBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((contentRightBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        contentRightImage.setBackgroundDrawable(new BitmapDrawable(contentRightBitmap));

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(contentLeftImage);
        contentLayout.addView(contentInnerLayout);
        contentLayout.addView(contentRightImage);
        /* Set dialog content end. */

        /* Set dialog footer. */
        Bitmap footerLeftBitmap = LoadAssetsImage.loadBitmap("custom_login07.png");
        Bitmap footerCenterBitmap = LoadAssetsImage.loadBitmap("custom_login08.png");
        Bitmap footerRightBitmap = LoadAssetsImage.loadBitmap("custom_login09.png");

        ImageView footerLeftImage = new ImageView(activity);
        footerLeftImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((footerLeftBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((footerLeftBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        footerLeftImage.setBackgroundDrawable(new BitmapDrawable(footerLeftBitmap));

        LinearLayout.LayoutParams footerCenterParams = new LinearLayout.LayoutParams(
                (int) ((footerCenterBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((footerCenterBitmap.getHeight() / 4.0) * TARGET_RATIO));
        footerCenterParams.weight = 1.0f;

        ImageView footerCenterImage = new ImageView(activity);
        footerCenterImage.setLayoutParams(footerCenterParams);
        footerCenterImage.setBackgroundDrawable(new BitmapDrawable(footerCenterBitmap));
        footerCenterImage.setScaleType(ScaleType.FIT_XY);

        ImageView footerRightImage = new ImageView(activity);
        footerRightImage.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((footerRightBitmap.getWidth() / 4.0) * TARGET_RATIO),
                (int) ((footerRightBitmap.getHeight() / 4.0) * TARGET_RATIO)
        ));
        footerRightImage.setBackgroundDrawable(new BitmapDrawable(footerRightBitmap));

        LinearLayout footerBarLayout = new LinearLayout(activity);
        footerBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        footerBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerBarLayout.addView(footerLeftImage);
        footerBarLayout.addView(footerCenterImage);
        footerBarLayout.addView(footerRightImage);
        /* Set dialog footer end. */

        LinearLayout mainLoginLayout = new LinearLayout(activity);
        mainLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        mainLoginLayout.setOrientation(LinearLayout.VERTICAL);
        // Header, content and footer stack vertically to form the framed box.
        mainLoginLayout.addView(headerBarLayout);
        mainLoginLayout.addView(contentLayout);
        mainLoginLayout.addView(footerBarLayout);

        // Two yellow notice lines sit below the framed box as separate TextViews.
        TextView notifyInfo1 = new TextView(activity);
        notifyInfo1.setGravity(Gravity.LEFT);
        notifyInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        notifyInfo1.setTextColor(Color.YELLOW);
        notifyInfo1.setText("請輸入全球華文網帳密，若您尚未加入會員，請進入全");
        TextView notifyInfo2 = new TextView(activity);
        notifyInfo2.setGravity(Gravity.LEFT);
        notifyInfo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        notifyInfo2.setTextColor(Color.YELLOW);
        notifyInfo2.setText("球華文網http://www.huayuworld.org/，免費加入會員。");
        LinearLayout notifyTextLayout = new LinearLayout(activity);
        notifyTextLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        notifyTextLayout.setOrientation(LinearLayout.VERTICAL);
        notifyTextLayout.addView(notifyInfo1);
        notifyTextLayout.addView(notifyInfo2);

        LinearLayout baseLayout = new LinearLayout(activity);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        baseLayout.addView(mainLoginLayout);
        baseLayout.addView(notifyTextLayout);
        // Storing the layout here is what switches showLoginDialog to the framed path, provided
        // Config.isEnableCustomLoginDialog is set.
        customLoginLayout = baseLayout;
    }

    /**
     * Created afresh on each framed showLoginDialog call; both listeners send and dismiss only
     * while it is non-null.
     */
    private Dialog customLoginDialog;
    /**
     * Copies both framed fields into GlobalSetting, then sends what 1 and dismisses. If the fields
     * exist but no framed dialog has been shown, the credentials are still copied but no message
     * is sent.
     */
    private OnClickListener customDialogLoginEvent = new OnClickListener()
    {
        public void onClick(View view)
        {
            String functionName = "customDialogLoginEvent";
            DebugMessage.informationLog(DEV, functionName, "LoginDialog.customDialogLoginEvent occur");
            if (accountTextView != null && passwordTextView != null)
            {
                GlobalSetting.Account = accountTextView.getText().toString();
                GlobalSetting.PassWord = passwordTextView.getText().toString();
                if (customLoginDialog != null)
                {
                    sendMessage(LOGIN_OK);
                    customLoginDialog.dismiss();
                }
            }
        }
    };
    /**
     * Sends what 2 and dismisses; before the first framed showing customLoginDialog is still null,
     * so nothing happens.
     */
    private OnClickListener customDialogCancelEvent = new OnClickListener()
    {
        public void onClick(View view)
        {
            String functionName = "customDialogCancelEvent";
            DebugMessage.informationLog(DEV, functionName, "LoginDialog.customDialogCancelEvent occur");
            if (customLoginDialog != null)
            {
                sendMessage(LOGIN_CANCEL);
                customLoginDialog.dismiss();
            }
        }
    };


    // 將LOGIN_OK及LOGIN_CANCEL的message傳進handler中
    private void sendMessage(int what)
    {
        // Each call builds a new Message with an empty Bundle and only what set.
        // Handler.sendMessage queues it on the handler's looper, so handleMessage runs later
        // rather than inside the click callback.
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        msg.setData(data);
        handler.sendMessage(msg);
    }


}
