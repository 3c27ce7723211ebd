/*
 * Inflates a text field and a send button, and passes the typed text to a delegate when the button
 * is pressed. The delegate is never set here, so whoever creates the fragment must assign it
 * before clicks can reach anything.
 */
package com.norromex.iphone6;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class SendTextFragment extends Fragment {
    EditText editText;
    Button sendButton;
    /**
     * Stays null until a caller sets it, and while it is null every send click is ignored.
     */
    FragmentDelegate delegate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        this.editText = (EditText) view.findViewById(R.id.edit_text);
        this.sendButton = (Button) view.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs some text and a delegate; otherwise the click does nothing.
                String text = SendTextFragment.this.editText.getText().toString();
                if (text.length() > 0 && SendTextFragment.this.delegate != null) {
                    // The second argument of onClickShare is always null from this screen.
                    SendTextFragment.this.delegate.onClickShare(text, null);
                }
            }
        });
        return view;
    }
}
