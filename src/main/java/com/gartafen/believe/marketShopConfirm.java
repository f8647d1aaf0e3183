package com.gartafen.believe;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

/**
 * The order confirmation: sends the link that marketShipOptionDetail made to the shop server, which creates the order,
 * and shows the server's reply.
 */
public class marketShopConfirm extends AppCompatActivity {
    TextView replyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_shop_confirm);
        this.replyView = findViewById(R.id.orderReply);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // madeLink comes encoded; re-encoding would decode %26 and %2B first
        client.get(getIntent().getStringExtra("madeLink"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                replyView.setText(new String(responseBody, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                setTitle(R.string.nonetwork_title);
                replyView.setText(R.string.nonetwork_word);
            }
        });
    }
}
