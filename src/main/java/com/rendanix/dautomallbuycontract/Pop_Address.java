/*
 * Collects a postal code and an address in two text fields. When OK is tapped, it sends both back
 * to the screen that opened it for result and then closes.
 */
package com.rendanix.dautomallbuycontract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 주소 입력 팝업. 우편번호와 주소를 "POSTNUMBER", "ADDRESS"로 돌려준다. 뒤로가기는 아무것도 돌려주지 않는다.
 */
public class Pop_Address extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_address);

        final EditText address_PostNumber = findViewById(R.id.address_PostNumber);
        final EditText address_Address = findViewById(R.id.address_Address);

        findViewById(R.id.address_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("POSTNUMBER", address_PostNumber.getText().toString());
                intent.putExtra("ADDRESS", address_Address.getText().toString());
                // Both extras are sent even when a field is left blank, as empty strings. The form
                // screen shows ADDRESS in its seller address field and keeps POSTNUMBER in
                // sContractSelleePost.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
