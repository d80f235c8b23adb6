// Stand-in for dk.taltaren.controllers.NKeyboardController of the outside dk.taltaren framework
// (not served by any registry): shows and hides the soft keyboard.
package dk.taltaren.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class NKeyboardController
{
    private static final int SHOW_ATTEMPTS = 5;
    private static final long SHOW_RETRY_DELAY_MS = 100;

    public static void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A field that was just made visible often can't take focus yet, so this asks again a few
     * times, 100 ms apart, until the field has focus, then opens the keyboard for it.
     */
    public static void showKeyboardTryMultipleTimes(Activity activity, EditText editText)
    {
        showKeyboard(activity, editText, SHOW_ATTEMPTS);
    }

    private static void showKeyboard(final Activity activity, final EditText editText, final int attemptsLeft)
    {
        editText.requestFocus();
        if (editText.hasFocus())
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        else if (attemptsLeft > 1)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showKeyboard(activity, editText, attemptsLeft - 1);
                }
            }, SHOW_RETRY_DELAY_MS);
        }
    }
}
