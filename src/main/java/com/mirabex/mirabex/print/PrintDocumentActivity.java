package com.mirabex.mirabex.print;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;

import app.printer.PacketBuilder;
import app.printer.PrinterCommands;
import app.util.ByteArrays;
import escpos.BluetoothPrinter;

/**
 * Shows the rendered document text (EXTRA_DATA) and prints it on the Bluetooth ESC/POS printer.
 * Answers RESULT_OK once the printer took the document, RESULT_CANCELED when left without it.
 */
public class PrintDocumentActivity extends BaseActivity {

    /**
     * The text goes to the printer in the Cyrillic code page 866 (ESC t 17).
     */
    private static final String CHARSET = "CP866";
    private static final int CODEPAGE = 17;

    private String data;
    private TextView documentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_document);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_print);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_home));

        data = getIntent().getStringExtra("EXTRA_DATA");

        documentView = findViewById(R.id.tvDocument);
        documentView.setText(data);

        Button printButton = findViewById(R.id.btnPrint);
        printButton.setEnabled(!TextUtils.isEmpty(data));
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDocument();
            }
        });

        setResult(Activity.RESULT_CANCELED);
    }

    private void printDocument() {
        byte[] text = PacketBuilder.buildPacket(data, CHARSET, CODEPAGE, 0, 0, 0);
        if (text == null) {
            Snackbar.make(documentView, R.string.ord_print_failed, Snackbar.LENGTH_LONG).show();
            return;
        }

        byte[] packet = ByteArrays.concat(new byte[][]{PrinterCommands.INIT, text, PrinterCommands.LINE_FEED});
        if (new BluetoothPrinter(this).print(packet)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Snackbar.make(documentView, R.string.ord_print_no_printer, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
