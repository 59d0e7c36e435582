package com.solritro.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists, as checkable rows, the values the user added in AddBootle to one preference file, and
 * deletes the checked ones. "WHAT" names the file the way AddBootle does: SUPP_PAYS "Pays",
 * SUPP_COLOR "Couleur", SUPP_REGION the "pays" extra without spaces, SUPP_APPELATION the "pays"
 * and "region" extras without spaces.
 */
public class SuppItemFromPref extends Activity {
	private ListView lv;
	private String prefname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//on enelve le titre de la fenetre
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suppcheckview);
		
		lv = (ListView)findViewById(R.id.checkListView);
		
		Bundle objetbunble = this.getIntent().getExtras();
		switch (objetbunble.getInt("WHAT")) {
		case EditPreference.SUPP_PAYS:
			prefname = "Pays";
			break;
		case EditPreference.SUPP_COLOR:
			prefname = "Couleur";
			break;
		case EditPreference.SUPP_REGION:
			prefname = Utils.RemoveSpaceFromString(objetbunble.getString("pays"));
			break;
		case EditPreference.SUPP_APPELATION:
			prefname = Utils.RemoveSpaceFromString(objetbunble.getString("pays") + objetbunble.getString("region"));
			break;
		}
		
		// AddBootle stores each value as both key and value, so the keys are the values listed
		// and the keys removed.
		SharedPreferences pref = getSharedPreferences(prefname, MODE_PRIVATE);
		ArrayList<String> values = new ArrayList<String>(pref.getAll().keySet());
		
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, values));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		Button b = (Button) findViewById(R.id.suppbutton);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				Editor edt = getSharedPreferences(prefname, MODE_PRIVATE).edit();
				for (int i = 0; i < lv.getCount(); i++) {
					if (checked.get(i))
						edt.remove((String) lv.getItemAtPosition(i));
				}
				edt.commit();
				finish();
			}
		});
	}

}
