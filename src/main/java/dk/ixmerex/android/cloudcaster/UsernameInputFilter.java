/*
 * Limits typed or pasted username text to letters, digits, '.', '-' and '_'.
 */
package dk.ixmerex.android.cloudcaster;

import android.text.InputFilter;
import android.text.Spanned;

class UsernameInputFilter implements InputFilter {
    final AccountFragment fragment;

    UsernameInputFilter(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end,
                               Spanned dst, int dstart, int dend) {

        for (int index = start; index < end; index++) {
            char ch = src.charAt(index);
            if (!(Character.isLetterOrDigit(ch) || ch == '.' || ch == '-' || ch == '_')) {
                // One bad character rejects the whole inserted chunk, so pasting "ab c" inserts
                // nothing; returning null below keeps the text as entered.
                return "";
            }
        }

        return null;
    }
}
