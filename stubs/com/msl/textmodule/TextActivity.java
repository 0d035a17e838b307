/*
 * Stand-in for com.msl.textmodule.TextActivity, the text editor module that no registry serves:
 * an edit field pre-filled with the "text" extra it is started with. OK returns RESULT_OK with
 * every extra as given, "text" as edited, and "field_two" ("") and "gravity" ("C") when they were
 * not given; Cancel or Back returns RESULT_CANCELED.
 */
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmezo.mirrorcollage.R;

public class TextActivity extends Activity {

    private Bundle extras;
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        textField = new EditText(this);
        textField.setId(android.R.id.edit);
        textField.setHint(R.string.textmodule_hint);
        textField.setText(extras.getString("text", ""));
        root.addView(textField);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle(extras);
                result.putString("text", textField.getText().toString());
                if (!result.containsKey("field_two")) {
                    result.putString("field_two", "");
                }
                if (!result.containsKey("gravity")) {
                    result.putString("gravity", "C");
                }
                setResult(RESULT_OK, new Intent().putExtras(result));
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }
}
