/*
 * onCreate loads the cached rooms (MAIN_DATA) into the room spinner and the three types into the
 * type spinner. Choosing a room refills the slot spinner with 1 up to that room's relay count. On
 * Save, with a chip id typed, the screen writes one database row per key of the chosen type (from
 * IRBlasterKeysActivity.keysOf), each holding the room id, chip id, 1-based slot and type, then
 * closes.
 */
package com.galletra.onecontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galletra.onecontrol.Database.DatabaseHelper;
import com.galletra.onecontrol.Database.IRAppliancesModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

/**
 * IR config, from the main screens' menu: binds an IR blaster's chip id to an appliance slot of
 * one of the cached rooms (MAIN_DATA) and to the type of appliance there. Save adds a row with no
 * code for each key of that type; the appliance's screen learns the codes in "Learn".
 */
public class IRBlasterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The order must match the type spinner's positions, because onClick indexes this array by the
     * selected position.
     */
    static final String[] TYPES = {"TV", "AC", "MusicPlayer"};
    ArrayList<RoomsModel> data;
    EditText etChipId;
    Spinner spRoom, spPos, spType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_blaster);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("IR Blaster");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data = Utils.getCachedRooms(getApplicationContext());
        ArrayList<String> names = new ArrayList<>();
        for (RoomsModel room : data) {
            names.add(room.getRoomName());
        }
        etChipId = (EditText) findViewById(R.id.etChipId);
        spRoom = (Spinner) findViewById(R.id.spRoom);
        spPos = (Spinner) findViewById(R.id.spPos);
        spType = (Spinner) findViewById(R.id.spType);
        spRoom.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // A Spinner reports its first selection once it is laid out, which fills the slot spinner
        // for the first room without a tap.
        spRoom.setOnItemSelectedListener(this);
        spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TYPES));
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    /** The slots of the chosen room, 1 to its number of relays. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> slots = new ArrayList<>();
        // NumOfRelays must be an integer string: "4" gives the slots "1" to "4", and "0" gives
        // none.
        for (int i = 1; i <= Integer.parseInt(data.get(position).getNumOfRelays()); i++) {
            slots.add("" + i);
        }
        spPos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, slots));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        String chipId = etChipId.getText().toString().trim();
        if (chipId.isEmpty()) {
            Utils.showMessageDialog("Enter the chip id.", this);
            return;
        }
        DatabaseHelper db = new DatabaseHelper(this);
        // Chooses which key names get rows: keysOf("AC"), for example, gives one row per AC key.
        String type = TYPES[spType.getSelectedItemPosition()];
        for (String key : IRBlasterKeysActivity.keysOf(type)) {
            IRAppliancesModel model = new IRAppliancesModel();
            model.setRoomId(data.get(spRoom.getSelectedItemPosition()).getRoomId());
            model.setChipID(chipId);
            // Stored 1-based, so the second slot item saves as "2", matching the label shown.
            model.setAppliance_no("" + (spPos.getSelectedItemPosition() + 1));
            model.setAppliance_type(type);
            model.setKey_name(key);
            // setValue is never called, so each row has no code until the appliance's screen
            // learns it in "Learn".
            db.addIRDevice(model);
        }
        Toast.makeText(this, "IR blaster saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
