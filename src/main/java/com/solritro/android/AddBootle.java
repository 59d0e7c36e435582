/*
 * Lets the user create a wine bottle record, or edit one, then saves it locally and, when online,
 * sends it to a server. onCreate fills the form in one of three ways: from the database when the
 * intent carries a non-zero BOOTLE_ID, from a parcelable bottle when the id is 0, or from the
 * saved instance state that onSaveInstanceState writes under the same keys. The pays, region and
 * appellation spinners are chained. Each list is built from a resource array named after its
 * parent selections plus a shared-preferences file of the same name, and the add dialogs write new
 * entries into those files. OnSave writes to VinDatabase, then either closes the screen or starts
 * AddOnlineTask, whose completion goes through the handler that also serves the
 * IWaitProgressHandler calls.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solritro.android.RestClient.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddBootle extends Activity implements IWaitProgressHandler {

	/**
	 * Id of the bottle being edited, where 0 means a new bottle. OnSave replaces it with the id
	 * returned by addWine, so the follow-up bon plan or coup de coeur dialogs receive the new
	 * row's id.
	 */
	private int _currentID = 0;

	/**
	 * Index of the pays and region that the dependent lists were last built for. The selection
	 * listeners compare against them so they can skip a rebuild when a spinner reports an
	 * unchanged selection.
	 */
	private int currentPays = 0;
	private int currentRegion = 0;
	/**
	 * These flags mirror the visibility of the optional rows. They change only through the
	 * showHide methods and are saved and restored with the instance state.
	 */
	private Boolean isLieuAchatVisible = false;
	private Boolean isVigneronVisible = false;
	private Boolean isEmplacementVisible = false;

	/**
	 * The progress dialog that is currently shown. Both SHOW_PROGRESS and OnSave assign it, and
	 * AddOnlineTask.onPostExecute dismisses it.
	 */
	private ProgressDialog dialog = null;

	/**
	 * The handler is created during field initialisation on the activity's main thread, so every
	 * message it handles runs on the UI thread, whichever thread sent it.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes arrive through ShowProgress, HideProgress and SendMessage, or directly from AddOnlineTask.
			switch (msg.what) {
			case SHOW_PROGRESS:
				// The dialog is indeterminate and cancelable, and cancelling it closes the whole
				// activity.
				dialog = ProgressDialog.show(AddBootle.this, "", getString(R.string.enregistrement), true, true, new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				break;
			case HIDE_PROGRESS:
				// Assumes SHOW_PROGRESS ran first. dialog starts out null.
				dialog.hide();
				break;
			// This message is dispatched only by AddOnlineTask after a new bottle has been sent
			// online. It offers three choices: add a bon plan, add a coup de coeur, or finish.
			case NEW_BOOTLE:
				AlertDialog.Builder builder = new AlertDialog.Builder(AddBootle.this);
				builder.setMessage(getString(R.string.addbonplanorsugestion));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.goodplan), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						BonPlanManager bonPlan = new BonPlanManager();
						// _currentID already holds the id that addWine assigned, so the manager's
						// dialog is linked to the bottle just created.
						Dialog dialogue = bonPlan.getAddDialog(AddBootle.this, _currentID, true, AddBootle.this);
						dialogue.show();
						// The result is set to OK, but the activity stays open behind the
						// manager's dialog.
						setResult(Activity.RESULT_OK);
					}
				});
				builder.setNeutralButton(getString(R.string.coupdecoeur), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						CoupDeCoeurManager coupDeCoeur = new CoupDeCoeurManager();
						Dialog dialogue = coupDeCoeur.getAddDialog(AddBootle.this, _currentID, true, AddBootle.this);
						dialogue.show();
						setResult(Activity.RESULT_OK);
					}
				});
				builder.setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
	};

	/**
	 * These are message codes for the handler. NEW_BOOTLE shares the value 0 with ADD_COLOR and
	 * CHOOSE_DIALOG, but those are dialog ids passed to showDialog, so the values never meet.
	 */
	private static final int SHOW_PROGRESS = 2;
	private static final int HIDE_PROGRESS = 1;
	private static final int NEW_BOOTLE = 0;
	/**
	 * These are dialog ids that the add buttons pass to showDialog and that onCreateDialog
	 * switches on. DATE_DIALOG_ID is 5, so it stays apart from 0 to 3.
	 */
	public static final int ADD_COLOR = 0;
	public static final int ADD_PAYS = 1;
	public static final int ADD_REGION = 2;
	public static final int ADD_APPELATION = 3;
	public static final int ADD_BONPLAN = 7;
	public static final int ADD_COUPDECOEUR = 8;

	/**
	 * These are request codes for startActivityForResult. Barcode scan results are told apart from
	 * these by IntentIntegrator.parseActivityResult.
	 */
	public static final int TAKE_PICTURE_ACTIVITY = 4;
	public static final int GET_IMAGE = 6;
	private static final int CHOOSE_DIALOG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbottle);

		BottleXML xml_bottle = null;

		// getInt yields 0 when BOOTLE_ID is absent. A non-zero id means edit mode. With 0, a
		// BOOTLE_XML parcelable, if present, prefills a new bottle.
		Bundle objetbunble = this.getIntent().getExtras();
		if (objetbunble != null) {
			_currentID = objetbunble.getInt("BOOTLE_ID");
			if (_currentID == 0) {
				xml_bottle = objetbunble.getParcelable("BOOTLE_XML");
			}
		}

		Spinner sp = (Spinner) findViewById(R.id.spinnerpays);
		// The pays list holds the resource entries plus the entries in the "Pays" preferences. The
		// listener is attached before any saved selection is restored.
		initSpinner(R.array.pays, "Pays", R.id.spinnerpays);
		sp.setOnItemSelectedListener(new onPaysItemSelectedListener());
		if (savedInstanceState != null) {
			// The saved pays is restored by its label and not by its index. currentPays is updated
			// too, so the listener does not rebuild the region list for a selection that did not
			// change.
			int position = Utils.getPositionInArrayRessource(getApplicationContext(), R.array.pays, savedInstanceState.getString("PAYS"));
			sp.setSelection(position);
			currentPays = position;
		}

		Spinner sc = (Spinner) findViewById(R.id.spinnercouleur);
		initSpinner(R.array.couleur, "Couleur", R.id.spinnercouleur);

		if (savedInstanceState != null) {
			int position = Utils.getPositionInArrayRessource(getApplicationContext(), R.array.couleur, savedInstanceState.getString("COLOR"));
			sc.setOnItemSelectedListener(null);
			sc.setSelection(position);
		}
		Spinner sr = (Spinner) findViewById(R.id.spinnerregion);
		sr.setOnItemSelectedListener(new onRegionItemSelectedListener());
		if (savedInstanceState == null) {
			// On a fresh start the region array is looked up by the first pays resource entry plus
			// "Region". For a first entry X, the name is "XRegion", and the spinner's selected
			// pays supplies the preference name.
			int ressource = getResources().getIdentifier(getResources().getStringArray(R.array.pays)[0] + "Region", "array",
					getApplicationContext().getPackageName());
			initSpinner(ressource, sp.getSelectedItem().toString(), R.id.spinnerregion);
		} else {
			// After recreation, the region list (and from it the appellation list) is rebuilt for
			// the saved pays before the saved region is selected by its label.
			new onPaysItemSelectedListener().initRegionSpinnerFromPays(this, savedInstanceState.getString("PAYS"));
			int position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sr.getAdapter(), savedInstanceState.getString("REGION"));
			sr.setSelection(position);
			currentRegion = position;
		}

		Spinner sa = (Spinner) findViewById(R.id.spinnerappelation);
		if (savedInstanceState == null) {
			// On a fresh start the appellation array name is the first pays entry followed by a
			// fixed "AlsaceAppelation" suffix.
			int ressource = getResources().getIdentifier(
					getResources().getStringArray(R.array.pays)[0] + "AlsaceAppelation", "array",
					getApplicationContext().getPackageName());
			// The preference name is pays plus region with every space removed. ADD_APPELATION and
			// initAppelationSpinnerFromRegionEtPays use the same form, so entries added by the
			// user appear here.
			String prefname = Utils.RemoveSpaceFromString(Utils.RemoveSpaceFromString(sp.getSelectedItem().toString())
					+ Utils.RemoveSpaceFromString(sr.getSelectedItem().toString()));
			initSpinner(ressource, prefname, R.id.spinnerappelation);
		} else {
			// The appellation list is rebuilt before the saved appellation is selected, because
			// setAdapter would discard any earlier selection.
			new onRegionItemSelectedListener().initAppelationSpinnerFromRegionEtPays(this, savedInstanceState.getString("REGION"),
					savedInstanceState.getString("PAYS"));
			int position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sa.getAdapter(), savedInstanceState.getString("APPELATION"));
			sa.setSelection(position);
		}
		
		Spinner scl = (Spinner) findViewById(R.id.spinnerclassification);
		initSpinner(R.array.classification, "Classification", R.id.spinnerclassification);
		if (savedInstanceState != null) {
			int position = Utils.getPositionInArrayRessource(getApplicationContext(), R.array.classification, savedInstanceState.getString("CLASSIFICATION"));
			scl.setOnItemSelectedListener(null);
			scl.setSelection(position);
		}
		
		AutoCompleteTextView tvNom = (AutoCompleteTextView) findViewById(R.id.autocompletetextviewnom);
		// The name autocomplete starts with an empty list.
		NomArrayAdapter adapter = new NomArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		tvNom.setAdapter(adapter);
		if (savedInstanceState != null) {
			tvNom.setText(savedInstanceState.getString("nom"));
		}

		Spinner cont = (Spinner) findViewById(R.id.spinnercontenance);
		ArrayAdapter<CharSequence> adapterContenance = ArrayAdapter.createFromResource(this, R.array.contenance, android.R.layout.simple_spinner_item);
		adapterContenance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cont.setAdapter(adapterContenance);
		if (savedInstanceState == null) {
			// A new form defaults to the third entry of R.array.contenance.
			cont.setSelection(2);
		} else {
			int position = Utils.getPositionInSpinnerRessource(getApplicationContext(), cont.getAdapter(), savedInstanceState.getString("CONTENANCE"));
			cont.setSelection(position);
		}

		YearNumberPicker n = (YearNumberPicker) findViewById(R.id.yearNumberPicker);
		if (savedInstanceState == null) {
			@SuppressWarnings("deprecation")
			int year = Calendar.getInstance().getTime().getYear() - 1 + 1900;
			n.setValue(year);
		} else {
			// The year is saved as a long, so it is cast back to int here.
			n.setValue((int) savedInstanceState.getLong("ANNEE"));
		}

		CheckBox check = (CheckBox) findViewById(R.id.iwantcheck);
		if (savedInstanceState != null) {
			check.setChecked(savedInstanceState.getBoolean("IWANT"));
		}

		TextView tvDateAchat = (TextView) findViewById(R.id.dateAchat);
		if (savedInstanceState != null) {
			tvDateAchat.setText(savedInstanceState.getString("dateAchat"));
		} else {
			// The same yyyy-MM-dd pattern with Locale.US is used by mDateSetListener, so the
			// purchase date always has one text form.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			tvDateAchat.setText(sdf.format(Calendar.getInstance().getTime()));
		}

		TextView tvNomVigneron = (TextView) findViewById(R.id.nomvigneron);
		if (savedInstanceState != null) {
			tvNomVigneron.setText(savedInstanceState.getString("nomvigneron"));
		}

		TextView tvAdresse = (TextView) findViewById(R.id.adresse);
		if (savedInstanceState != null) {
			tvAdresse.setText(savedInstanceState.getString("adresse"));
		}

		TextView tvAchat = (TextView) findViewById(R.id.achat);
		if (savedInstanceState != null) {
			tvAchat.setText(savedInstanceState.getString("achat"));
		}

		TextView tvPrix = (TextView) findViewById(R.id.prix);
		if (savedInstanceState != null) {
			tvPrix.setText(savedInstanceState.getString("prix"));
		}

		// The flags are only read here. The rows are shown or hidden once, by the showHide calls
		// after the edit prefill.
		if (savedInstanceState != null) {
			isLieuAchatVisible = savedInstanceState.getBoolean("isLieuAchatVisible");
			isVigneronVisible = savedInstanceState.getBoolean("isVigneronVisible");
			isEmplacementVisible = savedInstanceState.getBoolean("isEmplacementVisible");
		}
		
		TextView etagere = (TextView) findViewById(R.id.etagere);
		TextView rang = (TextView) findViewById(R.id.rang);
		TextView colonne = (TextView) findViewById(R.id.colonne);
		if (savedInstanceState != null) {
			etagere.setText(savedInstanceState.getString("etagere"));
			rang.setText(savedInstanceState.getString("rang"));
			colonne.setText(savedInstanceState.getString("colonne"));
		}

		ImageButton b1 = (ImageButton) findViewById(R.id.deletevigneron);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each delete button toggles its row, so the same button hides an open row and
				// reopens a hidden one.
				showHideVigneron(!isVigneronVisible);
			}
		});

		ImageButton b2 = (ImageButton) findViewById(R.id.deletelieuachat);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHideLieuAchat(!isLieuAchatVisible);
			}
		});

		ImageButton b3 = (ImageButton) findViewById(R.id.pickDate);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		ImageButton b4 = (ImageButton) findViewById(R.id.localisation);
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address typed so far is handed to StatisticsMap through the "adresse" extra.
				Intent intent = new Intent(AddBootle.this, StatisticsMap.class);
				Bundle bundle = new Bundle();
				bundle.putString("adresse", ((EditText) findViewById(R.id.adresse)).getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ImageButton b5 = (ImageButton) findViewById(R.id.deleteemplacement);
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHideEmplacement(!isEmplacementVisible);
			}
		});

		ImageView bv = (ImageView) findViewById(R.id.bootleImage);
		bv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePicture();
			}
		});

		// The prefill happens only on first creation. After recreation, the saved instance state
		// wins over the stored bottle.
		if (_currentID != 0 || xml_bottle != null) {
			if (savedInstanceState == null) {
				BottleI c = null;
				VinDatabase wineDB = null;
				try {
					Button suivantbutton = (Button) findViewById(R.id.suivantbutton);
					// In edit mode the save button is relabelled, but the same OnSave handler is
					// used.
					if (_currentID != 0) {
						suivantbutton.setText(R.string.edit);
					}

					if (_currentID != 0) {
						wineDB = new VinDatabase(getApplicationContext());
						// GetWine returns the stored row as a BottleI. The finally block closes
						// both it and the database.
						c = wineDB.GetWine(_currentID);
					} else {
						c = xml_bottle;
					}

					// Exactly one matching row is required. Any other count is only logged, and
					// the form keeps its defaults.
					if (c != null && c.getCount() == 1) {
						// A stored pays that is missing from the list is appended to the adapter
						// and then looked up again, so it can still be selected.
						int position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sp.getAdapter(), c.getColPays());
						if (position == -1) {
							// addValueToSpinner changes only the current adapter and does not
							// touch the preferences. The extra entry disappears when the adapter
							// is rebuilt.
							addValueToSpinner(c.getColPays(), R.id.spinnerpays);
							position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sp.getAdapter(), c.getColPays());
						}

						sp.setSelection(position);
						currentPays = position;

						position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sc.getAdapter(), c.getColCouleur());
						// Couleur, classification and contenance are not appended when unknown. A
						// stored value missing from these lists sets RESULT_CANCELED and finishes
						// the screen.
						if (position == -1) {
							setResult(RESULT_CANCELED);
							finish();
						}
						sc.setSelection(position);
						
						// A bottle without a classification keeps the spinner's default.
						if(c.getColClassification() != null){
							position = Utils.getPositionInSpinnerRessource(getApplicationContext(), scl.getAdapter(), c.getColClassification());
							if (position == -1) {
								setResult(RESULT_CANCELED);
								finish();
							}
							scl.setSelection(position);
						}

						// The region list depends on the pays, so it is rebuilt for the stored
						// pays before the stored region is looked up.
						new onPaysItemSelectedListener().initRegionSpinnerFromPays(this, c.getColPays());
						position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sr.getAdapter(), c.getColRegion());
						if (position == -1) {
							addValueToSpinner(c.getColRegion(), R.id.spinnerregion);
							position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sr.getAdapter(), c.getColRegion());
						}
						// The region selection, and the appellation rebuild that follows it,
						// happen only when the region was found or could be appended.
						if (position != -1) {
							sr.setSelection(position);
							currentRegion = position;

							new onRegionItemSelectedListener().initAppelationSpinnerFromRegionEtPays(this, c.getColRegion(), c.getColPays());
							position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sa.getAdapter(), c.getColAppellation());
							if (position == -1) {
								addValueToSpinner(c.getColAppellation(), R.id.spinnerappelation);
								position = Utils.getPositionInSpinnerRessource(getApplicationContext(), sa.getAdapter(), c.getColAppellation());
							}
							sa.setSelection(position);
						}
						position = Utils.getPositionInSpinnerRessource(getApplicationContext(), cont.getAdapter(), c.getColContenance());
						if (position == -1) {
							setResult(RESULT_CANCELED);
							finish();
						}
						cont.setSelection(position);

						// The stored year is a long and is cast to the picker's int.
						n.setValue((int) c.getColAnnee());

						EditText et = (EditText) findViewById(R.id.descriptionText);
						et.setText(c.getColDescription());
						TextView t = (TextView) findViewById(R.id.codebar);
						t.setText(c.getCodeBar());

						NumberPicker np = (NumberPicker) findViewById(R.id.nbBotleNumberPicker);
						np.setValue((int) c.getColNbEnCave());

						NumberPicker nc = (NumberPicker) findViewById(R.id.conserverNumberPicker);
						nc.setValue((int) c.getColConservation());

						RatingBar rate = (RatingBar) findViewById(R.id.ratingbarnote);
						rate.setRating((float) c.getColNote());

						check.setChecked(c.getColIWantBool());

						tvDateAchat.setText(c.getColDateAchat());

						tvNomVigneron.setText(c.getColNomVigneron());
						// A non-empty vigneron name or a non-empty address opens the vigneron row.
						if (!c.getColNomVigneron().equalsIgnoreCase("")) {
							isVigneronVisible = true;
						}
						
						tvAdresse.setText(c.getColAdresse());
						if (!c.getColAdresse().equalsIgnoreCase("")) {
							isVigneronVisible = true;
						}

						tvAchat.setText(c.getColAchat());
						// A non-empty achat or prix opens the lieu achat row.
						if (!"".equals(c.getColAchat())) {
							isLieuAchatVisible = true;
						}

						tvPrix.setText(c.getColPrix());
						if (!"".equals(c.getColPrix())) {
							isLieuAchatVisible = true;
						}

						tvAchat.setText(c.getColAchat());
						if (!"".equals(c.getColAchat())) {
							isLieuAchatVisible = true;
						}
						
						tvNom.setText(c.getColNom());
						
						// The location is stored as "etagere#rang#colonne" (see OnSave), and "##"
						// means all three parts are empty. split drops trailing empty parts, so
						// "A##" gives ["A"] and only etagere is set, while "#2#" gives ["", "2"],
						// which sets an empty etagere and rang "2".
						String emplacement = c.getColEmplacement();
						if(!emplacement.equalsIgnoreCase("##")){
							String[] emp = emplacement.split("#");
							if(emp.length >= 1){
								etagere.setText(emp[0]);
								isEmplacementVisible = true;
							} 
							if (emp.length >= 2){
								rang.setText(emp[1]);
								isEmplacementVisible = true;
							} if (emp.length >= 3){
								colonne.setText(emp[2]);
								isEmplacementVisible = true;
							}
						}

						if (c.getBootleImage() != null) {
							ImageView bv1 = (ImageView) findViewById(R.id.bootleImage);

							// The preview takes the placeholder drawable's intrinsic height and
							// keeps the aspect ratio. For a 600x800 picture and a height of 200,
							// the width is 600*200/800 = 150. The full-size bitmap is kept in the
							// view's tag.
							int height = bv1.getDrawable().getIntrinsicHeight();
							int width = (c.getBootleImage().getWidth() * height) / c.getBootleImage().getHeight();
							Bitmap bs = Bitmap.createScaledBitmap(c.getBootleImage(), width, height, true);
							bv1.setTag(c.getBootleImage());
							bv1.setAdjustViewBounds(true);
							bv1.setImageBitmap(bs);
						}

					} else {
						// This logs the case where the lookup did not return exactly one row.
						Log.e("Error multiple bootle with same id", "Oups");
					}
				} finally {
					// Both resources are closed even if filling the form throws.
					if (c != null) {
						c.close();
					}
					if (wineDB != null) {
						wineDB.close();
					}
				}
			}
		}

		// This runs after the prefill, so the flags set from the bottle or from the saved state
		// take effect. On a blank new form all three rows start hidden.
		showHideLieuAchat(isLieuAchatVisible);
		showHideVigneron(isVigneronVisible);
		showHideEmplacement(isEmplacementVisible);
		
		// The prefill block is skipped when saved state exists, so these fields are restored here
		// instead.
		if (savedInstanceState != null) {
			EditText et = (EditText) findViewById(R.id.descriptionText);
			et.setText(savedInstanceState.getString("DESCRIPTION"));
			TextView t = (TextView) findViewById(R.id.codebar);
			t.setText(savedInstanceState.getString("CODEBAR"));
			NumberPicker np = (NumberPicker) findViewById(R.id.nbBotleNumberPicker);
			np.setValue((int) savedInstanceState.getLong("NBENCAVE"));
			NumberPicker nc = (NumberPicker) findViewById(R.id.conserverNumberPicker);
			nc.setValue((int) savedInstanceState.getLong("CONSERVATION"));
			RatingBar rate = (RatingBar) findViewById(R.id.ratingbarnote);
			rate.setRating(savedInstanceState.getFloat("RATING"));
			if(savedInstanceState.getByteArray("BOOTLEIMAGE") != null){
				// The image bytes are the PNG written by onSaveInstanceState. showBimap both shows
				// the image and restores the tag.
				Bitmap bt = BitmapFactory.decodeByteArray(savedInstanceState.getByteArray("BOOTLEIMAGE"),0,savedInstanceState.getByteArray("BOOTLEIMAGE").length);
				showBimap(bt);
			}
		}

		Button b = (Button) findViewById(R.id.suivantbutton);
		b.setOnClickListener(new OnSave());

		Button b6 = (Button) findViewById(R.id.annulerbutton);
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		ImageButton ib = (ImageButton) findViewById(R.id.scanbarcodebutton);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The scan result comes back through onActivityResult.
				new IntentIntegrator(AddBootle.this).initiateScan();
			}
		});

		ImageButton ib1 = (ImageButton) findViewById(R.id.takePicture);
		ib1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera is started without an output URI, so only the thumbnail in the "data"
				// extra is returned.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, TAKE_PICTURE_ACTIVITY);
			}
		});

		ImageButton i = (ImageButton) findViewById(R.id.addregionbutton);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dialogs opened through showDialog are created once per id by onCreateDialog and
				// then reused, so the text view of each add dialog keeps its earlier input.
				showDialog(ADD_REGION);
			}

		});

		ImageButton i1 = (ImageButton) findViewById(R.id.addappelationbutton);
		i1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ADD_APPELATION);
			}
		});

		ImageButton i2 = (ImageButton) findViewById(R.id.addpaysbutton);
		i2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ADD_PAYS);
			}
		});

		ImageButton i3 = (ImageButton) findViewById(R.id.addcouleurbutton);
		i3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ADD_COLOR);
			}
		});
	}
	
	/**
	 * The date dialog id is kept apart from the ADD_ ids 0 to 3 because all of them go through
	 * onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 5;
	
	@Override
	protected Dialog onCreateDialog(int dialaction) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		int titleId = 0;
		switch (dialaction) {
		case ADD_COLOR:
			titleId = R.string.addcouleur;
			break;
		case ADD_PAYS:
			titleId = R.string.addpays;
			break;
		case ADD_REGION:
			titleId = R.string.addregion;
			break;
		case ADD_APPELATION:
			titleId = R.string.addappel;
			break;
		case DATE_DIALOG_ID:
			// The date picker opens on today's date, not on the date already in the field.
			Calendar calendar = Calendar.getInstance();
			return new DatePickerDialog(this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		ab.setTitle(titleId);
		ab.setNegativeButton(R.string.Annuler, null);
		
		// The tag records which list the dialog extends, so the OK listener can pick the
		// preference file.
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.addappellation, null);

		ab.setView(textEntryView);
		textEntryView.setTag(dialaction);

		ab.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The preference file chosen here must match the one each list is read from:
				// "Couleur", "Pays", the pays without spaces for regions, and pays plus region
				// without spaces for appellations.
				String prefname = null;
				int dialaction = (Integer) textEntryView.getTag();
				switch (dialaction) {
				case ADD_COLOR:
					prefname = "Couleur";
					break;
				case ADD_PAYS:
					prefname = "Pays";
					break;
				case ADD_REGION:
					Spinner sr = (Spinner) findViewById(R.id.spinnerpays);
					// Adding a region or appellation requires its parent selections. Without them
					// a toast is shown and nothing is stored.
					if (sr.getSelectedItem() == null) {
						Toast to = Toast.makeText(AddBootle.this, R.string.ErreurChamps, Toast.LENGTH_LONG);
						to.show();
						return;
					}
					prefname = Utils.RemoveSpaceFromString(sr.getSelectedItem().toString());
					break;
				case ADD_APPELATION:
					Spinner sp = (Spinner) findViewById(R.id.spinnerpays);
					Spinner sa = (Spinner) findViewById(R.id.spinnerregion);
					if (sp.getSelectedItem() == null || sa.getSelectedItem() == null) {
						Toast to = Toast.makeText(AddBootle.this, R.string.ErreurChamps, Toast.LENGTH_LONG);
						to.show();
						return;
					}
					prefname = Utils.RemoveSpaceFromString(Utils.RemoveSpaceFromString(sp.getSelectedItem().toString())
							+ Utils.RemoveSpaceFromString(sa.getSelectedItem().toString()));
					break;
				}

				SharedPreferences pref = AddBootle.this.getSharedPreferences(prefname, Context.MODE_PRIVATE);
				Editor edt = pref.edit();

				EditText e = (EditText) textEntryView.findViewById(R.id.addapppellationtext);
				// The typed text is both the key and the value. Adding the same text twice
				// overwrites one entry instead of creating a duplicate.
				edt.putString(e.getText().toString(), e.getText().toString());

				// commit writes synchronously, so initSpinnerList sees the new entry when it
				// rereads the preferences.
				edt.commit();
				// Every list is rebuilt, and the current couleur, pays and region selections are
				// restored by index.
				initSpinnerList();
			}
		});
		return ab.create();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			TextView tv = (TextView) findViewById(R.id.dateAchat);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			@SuppressWarnings("deprecation")
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			tv.setText(sdf.format(date));
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Returns null for results that are not from a scan, so camera and gallery results fall
		// through to the checks below. A cancelled scan has no contents and keeps the field.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			TextView t = (TextView) findViewById(R.id.codebar);
			t.setText(scanResult.getContents());
		}
		// Without an output URI, ACTION_IMAGE_CAPTURE returns a small
		// bitmap in the "data" extra.
		if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE_ACTIVITY) {
			Bitmap bu = (Bitmap) intent.getExtras().get("data");
			
			showBimap(bu);
		}

		// A gallery pick is decoded from its content URI. A null bitmap or any exception ends the
		// handling with a toast.
		if (requestCode == GET_IMAGE && intent != null && resultCode == RESULT_OK) {
 
			Uri uri = intent.getData();

			Bitmap bu;
			try {
				bu = Media.getBitmap(getContentResolver(), uri);
				if(bu==null){
					Toast toast = Toast.makeText(this, R.string.errorchoosepicture,Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, R.string.errorchoosepicture,Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			WindowManager mgr = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
	        Display display = mgr.getDefaultDisplay();
	        
	        int width = display.getWidth();
			// The division is done in double so the scale does not truncate. For an 800-pixel-wide
			// display and a 2000x1000 image, the result is 800x400. Integer division would give 0.
			int height = (int) (((double)display.getWidth() / bu.getWidth()) * bu.getHeight());
			Bitmap bs = Bitmap.createScaledBitmap(bu, width, height, true);
			
			showBimap(bs);
		}
	}

	/**
	 * The tag holds the bitmap that saving and instance state use. The view shows a copy scaled to
	 * the current drawable's intrinsic height.
	 */
	private  void showBimap(Bitmap bu){
		ImageView bv = (ImageView) findViewById(R.id.bootleImage);

		int height = bv.getDrawable().getIntrinsicHeight();
		// Multiplying before dividing keeps integer precision. For a 300x400 bitmap and a height
		// of 200, the width is 300*200/400 = 150.
		int width = (bu.getWidth() * height) / bu.getHeight();
		Bitmap bs = Bitmap.createScaledBitmap(bu, width, height, true);

		bv.setTag(bu);
		bv.setAdjustViewBounds(true);
		bv.setImageBitmap(bs);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Calling super first saves the view hierarchy state before the explicit keys are added.
		super.onSaveInstanceState(outState);

		// An empty selection is saved as "", and onCreate's label lookups receive it on restore.
		Spinner s = (Spinner) findViewById(R.id.spinnerpays);
		if (s.getSelectedItem() != null) {
			outState.putString("PAYS", s.getSelectedItem().toString());
		} else {
			outState.putString("PAYS", "");
		}

		Spinner s1 = (Spinner) findViewById(R.id.spinnercouleur);
		if (s1.getSelectedItem() != null) {
			outState.putString("COLOR", s1.getSelectedItem().toString());
		} else {
			outState.putString("COLOR", "");
		}

		Spinner s2 = (Spinner) findViewById(R.id.spinnerregion);
		if (s2.getSelectedItem() != null) {
			outState.putString("REGION", s2.getSelectedItem().toString());
		} else {
			outState.putString("REGION", "");
		}

		Spinner s3 = (Spinner) findViewById(R.id.spinnerappelation);
		if (s3.getSelectedItem() != null) {
			outState.putString("APPELATION", s3.getSelectedItem().toString());
		} else {
			outState.putString("APPELATION", "");
		}

		Spinner s4 = (Spinner) findViewById(R.id.spinnercontenance);
		if (s4.getSelectedItem() != null) {
			outState.putString("CONTENANCE", s4.getSelectedItem().toString());
		} else {
			outState.putString("CONTENANCE", "");
		}

		EditText et = (EditText) findViewById(R.id.descriptionText);
		outState.putString("DESCRIPTION", et.getText().toString());

		NumberPicker n = (NumberPicker) findViewById(R.id.yearNumberPicker);
		// The pickers' value fields are read directly and saved as longs, and onCreate reads them
		// back with getLong.
		outState.putLong("ANNEE", n.value);

		NumberPicker np = (NumberPicker) findViewById(R.id.nbBotleNumberPicker);
		outState.putLong("NBENCAVE", np.value);

		NumberPicker nc = (NumberPicker) findViewById(R.id.conserverNumberPicker);
		outState.putLong("CONSERVATION", nc.value);

		CheckBox check = (CheckBox) findViewById(R.id.iwantcheck);
		outState.putBoolean("IWANT", check.isChecked());

		ImageView bitmapPhoto = (ImageView) findViewById(R.id.bootleImage);
		// The full tag bitmap, not the preview, is stored as PNG. PNG is lossless, so the quality
		// argument has no effect.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Bitmap bm = (Bitmap) bitmapPhoto.getTag();
		if(bm != null){
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			outState.putByteArray("BOOTLEIMAGE", bos.toByteArray());
		}

		TextView t = (TextView) findViewById(R.id.codebar);
		outState.putString("CODEBAR", t.getText().toString());

		RatingBar rate = (RatingBar) findViewById(R.id.ratingbarnote);
		outState.putFloat("RATING", rate.getRating());

		outState.putBoolean("isLieuAchatVisible", isLieuAchatVisible);
		outState.putBoolean("isVigneronVisible", isVigneronVisible);
		outState.putBoolean("isEmplacementVisible", isEmplacementVisible);

		TextView tvDateAchat = (TextView) findViewById(R.id.dateAchat);
		outState.putString("dateAchat", tvDateAchat.getText().toString());

		TextView tvNomVigneron = (TextView) findViewById(R.id.nomvigneron);
		outState.putString("nomvigneron", tvNomVigneron.getText().toString());

		TextView tvAdresse = (TextView) findViewById(R.id.adresse);
		outState.putString("adresse", tvAdresse.getText().toString());

		TextView tvAchat = (TextView) findViewById(R.id.achat);
		outState.putString("achat", tvAchat.getText().toString());

		TextView tvPrix = (TextView) findViewById(R.id.prix);
		outState.putString("prix", tvPrix.getText().toString());

		TextView etagere = (TextView) findViewById(R.id.etagere);
		TextView rang = (TextView) findViewById(R.id.rang);
		TextView colonne = (TextView) findViewById(R.id.colonne);
		
		outState.putString("etagere", etagere.getText().toString());
		outState.putString("rang", rang.getText().toString());
		outState.putString("colonne", colonne.getText().toString());
		
		AutoCompleteTextView nomTextView = (AutoCompleteTextView) findViewById(R.id.autocompletetextviewnom);
		outState.putString("nom", nomTextView.getText().toString());
		
		Spinner s5 = (Spinner) findViewById(R.id.spinnerclassification);
		if (s5.getSelectedItem() != null) {
			outState.putString("CLASSIFICATION", s5.getSelectedItem().toString());
		} else {
			outState.putString("CLASSIFICATION", "");
		}
	}

	/**
	 * Rebuilds pays and couleur from resources plus preferences, then restores the couleur, pays
	 * and region selections by index and rebuilds the dependent lists from them.
	 */
	protected void initSpinnerList() {
		Spinner sc = (Spinner) findViewById(R.id.spinnercouleur);
		// setAdapter resets the selection, so the couleur index is read before the lists are
		// rebuilt and reapplied after.
		int couleur = sc.getSelectedItemPosition();
		initSpinner(R.array.pays, "Pays", R.id.spinnerpays);
		initSpinner(R.array.couleur, "Couleur", R.id.spinnercouleur);
		sc.setSelection(couleur);

		Spinner sp = (Spinner) findViewById(R.id.spinnerpays);
		sp.setSelection(currentPays);

		String pays;
		// If the saved index has no item, the first pays is used to build the regions.
		if (sp.getItemAtPosition(currentPays) != null) {
			pays = sp.getItemAtPosition(currentPays).toString();
			if (pays == null) {
				pays = sp.getItemAtPosition(0).toString();
			}
		} else {
			pays = sp.getItemAtPosition(0).toString();
		}
		// This rebuilds the regions for that pays, and it also rebuilds the appellations for the
		// pays' first region.
		new onPaysItemSelectedListener().initRegionSpinnerFromPays(this, pays);

		Spinner sr = (Spinner) findViewById(R.id.spinnerregion);
		// A region index past the end of this pays' list falls back to the first region.
		if (currentRegion >= sr.getCount()) {
			currentRegion = 0;
		}
		sr.setSelection(currentRegion);
		// A pays without regions: initRegionSpinnerFromPays has already emptied the appellations.
		if (sr.getCount() == 0) {
			return;
		}

		String region;
		if (sr.getItemAtPosition(currentRegion) != null) {
			region = sr.getItemAtPosition(currentRegion).toString();
			if (region == null) {
				region = sr.getItemAtPosition(0).toString();
			}
		} else {
			region = sr.getItemAtPosition(0).toString();
		}
		// The appellations are rebuilt again, this time for the region that is actually selected.
		new onRegionItemSelectedListener().initAppelationSpinnerFromRegionEtPays(this, region, pays);
	}

	/**
	 * The list combines the resource array with the preference file whose name has its spaces
	 * removed. A new adapter is set on every call, which clears the spinner's selection.
	 */
	protected void initSpinner(int arrayId, String prefName, int spinnerId) {

		ArrayList<String> list = Utils.getConcacPrefAndArray(this, arrayId, Utils.RemoveSpaceFromString(prefName));

		Spinner s = (Spinner) findViewById(spinnerId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
	}

	/**
	 * The value is appended to the spinner's current ArrayAdapter only, so it lasts until the
	 * adapter is replaced.
	 */
	protected void addValueToSpinner(String value, int spinnerId) {
		Spinner s = (Spinner) findViewById(spinnerId);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) s.getAdapter();
		adapter.add(value);
	}

	/**
	 * This is called from AddOnlineTask's background thread. It returns at once when offline, and
	 * otherwise sends every field as a GET parameter to the base address plus /WineDBAdd.php.
	 */
	public void addOnlineBootle(String pays, String couleur, String region, String appellation, String nom, String classification, String description, String annee,
			String conservation, String codebar, String contenance, String note, String nomvigneron, String adresse, String achat, String dateAchat, String prix) {

		if (!RestClient.isOnline(getApplicationContext())) {
			return;
		}

		String url = Utils.getBaseAdresse() + "/WineDBAdd.php";

		RestClient restClient = new RestClient(url);

		// Every value is first unescaped from "&amp;" and then escaped again. "A & B" and "A &amp;
		// B" both become "A &amp; B" rather than being escaped twice.
		restClient.AddParam("pays", pays.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("couleur", couleur.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("region", region.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("appellation", appellation.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("description", description.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("codeBarre", codebar.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("annee", annee.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("contenance", contenance.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("note", note.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("conservation", conservation.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("nomvigneron", nomvigneron.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("adresse", adresse.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("achat", achat.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("dateAchat", dateAchat.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("prix", prix.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("nom", nom.replace("&amp;", "&").replace("&", "&amp;"));
		restClient.AddParam("classification", classification.replace("&amp;", "&").replace("&", "&amp;"));
		try {
			// Any exception from Execute is ignored, so the task still completes and closes the
			// progress dialog.
			restClient.Execute(RequestMethod.GET);
		} catch (Exception e) {

		}
	}

	public class onPaysItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Spinners report a selection after setAdapter and layout even when it has not
			// changed. Rebuilding only on a new index keeps restored region selections intact.
			if (position != currentPays) {
				initRegionSpinnerFromPays(parent.getContext(), parent.getItemAtPosition(position).toString());
				currentPays = position;
			}
		}

		/**
		 * The region array name is the pays without spaces plus "Region". getIdentifier returns 0
		 * when no such array exists, and that id is returned to the caller.
		 */
		public int initRegionSpinnerFromPays(Context context, String pays) {
			int ressource = context.getResources().getIdentifier(Utils.RemoveSpaceFromString(pays) + "Region", "array", context.getPackageName());

			Spinner s = (Spinner) findViewById(R.id.spinnerregion);

			ArrayList<String> list = Utils.getConcacPrefAndArray(context, ressource, Utils.RemoveSpaceFromString(pays));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);

			// The appellation list follows the first region, matching the region spinner's default
			// selection after setAdapter. A pays without regions empties it.
			if (!list.isEmpty()) {
				new onRegionItemSelectedListener().initAppelationSpinnerFromRegionEtPays(context, list.get(0), pays);
			} else {
				((Spinner) findViewById(R.id.spinnerappelation)).setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new ArrayList<String>()));
			}

			return ressource;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public class onRegionItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			Spinner s = (Spinner) findViewById(R.id.spinnerpays);
			// The appellations are rebuilt when the region index changes or when the pays index
			// differs from the one last recorded. The same region index can stand for another
			// region under a different pays.
			if (position != currentRegion || s.getSelectedItemPosition() != currentPays) {
				initAppelationSpinnerFromRegionEtPays(parent.getContext(), parent.getItemAtPosition(position).toString(), s.getSelectedItem().toString());
				currentRegion = position;
			}
		}

		/**
		 * The array name is pays, region and "Appelation" with all spaces removed. The preference
		 * name is pays plus region without spaces, the same key ADD_APPELATION writes to.
		 */
		public int initAppelationSpinnerFromRegionEtPays(Context context, String region, String pays) {

			int ressource = context.getResources().getIdentifier(
					Utils.RemoveSpaceFromString(pays + region + "Appelation"), "array", context.getPackageName());

			Spinner s = (Spinner) findViewById(R.id.spinnerappelation);

			ArrayList<String> list = Utils.getConcacPrefAndArray(context, ressource, Utils.RemoveSpaceFromString(pays + region));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);

			return ressource;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * OnSave reads every field and then adds or edits the row in VinDatabase. Online, it starts
	 * AddOnlineTask behind a progress dialog. Offline, it finishes with RESULT_OK.
	 */
	private final class OnSave implements View.OnClickListener {

		public void onClick(View v) {

			VinDatabase wineDB = null;
			Boolean isNew = false;
			try {
				wineDB = new VinDatabase(getApplicationContext());
				if (wineDB == null) {
					Log.e("Error connecting database", "");
					setResult(RESULT_CANCELED);
					finish();
				}
				
				wineDB.getWines(WineCursor.SortBy.annee).close();
				String pays;
				String couleur;
				String region;
				String appellation;
				String classification;
				try {
					Spinner s = (Spinner) findViewById(R.id.spinnerpays);
					// A spinner with no selection contributes "" instead of failing.
					if (s.getSelectedItem() != null) {
						pays = s.getSelectedItem().toString();
					} else {
						pays = "";
					}

					s = (Spinner) findViewById(R.id.spinnercouleur);
					if (s.getSelectedItem() != null) {
						couleur = s.getSelectedItem().toString();
					} else {
						couleur = "";
					}

					s = (Spinner) findViewById(R.id.spinnerregion);
					if (s.getSelectedItem() != null) {
						region = s.getSelectedItem().toString();
					} else {
						region = "";
					}

					s = (Spinner) findViewById(R.id.spinnerappelation);
					if (s.getSelectedItem() != null) {
						appellation = s.getSelectedItem().toString();
					} else {
						appellation = "";
					}

					s = (Spinner) findViewById(R.id.spinnerclassification);
					if (s.getSelectedItem() != null) {
						classification = s.getSelectedItem().toString();
					} else {
						classification = "";
					}
				} catch (Exception e) {
					Toast.makeText(AddBootle.this, R.string.ErreurChamps, Toast.LENGTH_LONG).show();
					return;
				}

				EditText e = (EditText) findViewById(R.id.descriptionText);
				String description = e.getText().toString();

				NumberPicker n = (NumberPicker) findViewById(R.id.yearNumberPicker);
				long annee = n.value;

				NumberPicker np = (NumberPicker) findViewById(R.id.nbBotleNumberPicker);
				long nbEnCave = np.value;

				NumberPicker nc = (NumberPicker) findViewById(R.id.conserverNumberPicker);
				long conservation = nc.value;

				ImageView bitmapPhoto = (ImageView) findViewById(R.id.bootleImage);

				TextView t = (TextView) findViewById(R.id.codebar);
				String codebar = t.getText().toString();

				Spinner s = (Spinner) findViewById(R.id.spinnercontenance);
				String contenance = "";
				if (s.getSelectedItem() != null) {
					contenance = s.getSelectedItem().toString();
				}

				RatingBar r = (RatingBar) findViewById(R.id.ratingbarnote);
				float note = r.getRating();

				CheckBox check = (CheckBox) findViewById(R.id.iwantcheck);
				// The check box is stored as 1 or 0.
				long iwant = check.isChecked() ? 1 : 0;

				TextView tvNomVigneron = (TextView) findViewById(R.id.nomvigneron);
				String nomvigneron = tvNomVigneron.getText().toString();

				TextView tvAdresse = (TextView) findViewById(R.id.adresse);
				String adresse = tvAdresse.getText().toString();

				TextView tvAchat = (TextView) findViewById(R.id.achat);
				String achat = tvAchat.getText().toString();

				TextView tvDateAchat = (TextView) findViewById(R.id.dateAchat);
				String dateAchat = tvDateAchat.getText().toString();

				TextView tvPrix = (TextView) findViewById(R.id.prix);
				String prix = tvPrix.getText().toString();

				TextView etagere = (TextView) findViewById(R.id.etagere);
				TextView rang = (TextView) findViewById(R.id.rang);
				TextView colonne = (TextView) findViewById(R.id.colonne);
				// This produces the "etagere#rang#colonne" form that onCreate splits. Three empty
				// fields give "##".
				String emplacement = String.format("%s#%s#%s", etagere.getText().toString(),rang.getText().toString(),colonne.getText().toString());
				
				AutoCompleteTextView nomTextView = (AutoCompleteTextView) findViewById(R.id.autocompletetextviewnom);
				String nom = nomTextView.getText().toString();
				

				if (_currentID == 0) {
					isNew = true;
					// addWine's id is narrowed to int and kept. A second tap on save then takes
					// the edit branch instead of adding the bottle again.
					_currentID = (int) wineDB.addWine(pays, couleur, region, appellation, description, codebar, annee, contenance, note, nbEnCave,
							(Bitmap) bitmapPhoto.getTag(), conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix,emplacement,nom,classification);
				} else {
					wineDB.editWine(_currentID, pays, couleur, region, appellation, description, codebar, annee, contenance, note, nbEnCave,
							(Bitmap) bitmapPhoto.getTag(), conservation, iwant, nomvigneron, adresse, achat, dateAchat, prix,emplacement,nom,classification);
				}
				// The server is only contacted when online. The progress dialog is closed when the
				// server has answered or by its cancel listener. Offline, the screen closes at once.
				if (RestClient.isOnline(getApplicationContext())) {
					dialog = ProgressDialog.show(AddBootle.this, "", getString(R.string.enregistrement), true, true, new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					AddOnlineTask addOnline = new AddOnlineTask();
					// Every value is passed as a string in the order doInBackground reads by
					// index. The 18th argument carries isNew.
					addOnline.execute(pays, couleur, region, appellation, nom, classification, description, String.format("%s", annee), String.format("%s", conservation), codebar, contenance, String.format("%s",
							note), nomvigneron, adresse, achat, dateAchat, prix,Boolean.toString(isNew));
				} else {
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				Log.e("Error durring edit or save bottle", "");
				// Any failure while saving is logged and ends the screen with RESULT_CANCELED. The
				// finally block closes the database in every case.
				setResult(RESULT_CANCELED);
				finish();
			} finally {
				if (wineDB != null) {
					wineDB.close();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.addcategory, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		switch (item.getItemId()) {
		// The menu items open the optional rows, and they never hide them.
		case R.id.addvigneron:
			showHideVigneron(true);
			break;
		case R.id.addemplacement:
			showHideEmplacement(true);
			break;
		case R.id.addmagasin:
			showHideLieuAchat(true);
			break;
		case R.id.choosepicture:
			choosePicture();
			break;
		case R.id.rotatepicture:
			rotatePicture();
			break;
		default:
			retour = super.onOptionsItemSelected(item);
		}
		return retour;
	}

	/**
	 * The chosen image comes back in onActivityResult under GET_IMAGE.
	 */
	private void choosePicture() {
		Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
		mediaChooser.setType("image/*");
		startActivityForResult(mediaChooser, GET_IMAGE);
	}
	
	/**
	 * Both the displayed preview and the full bitmap in the tag are turned 90 degrees, so the
	 * saved picture matches what the user sees.
	 */
	private void rotatePicture(){
		ImageView imageView = (ImageView) findViewById(R.id.bootleImage);
		BitmapDrawable image = (BitmapDrawable) imageView.getDrawable();
		int width = image.getBitmap().getWidth(); 
        int height = image.getBitmap().getHeight();
        
        Matrix matrix = new Matrix(); 
        matrix.postRotate(90); 
        // Creating the bitmap with the rotation matrix swaps its width and height.
        Bitmap rotateBitmap = Bitmap.createBitmap(image.getBitmap(), 0, 0, width, height, matrix, true); 
        BitmapDrawable bmd = new BitmapDrawable(rotateBitmap); 
        
        Bitmap realImage = (Bitmap) imageView.getTag();
        if(realImage != null){
        	Bitmap realRotatedImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true); 
        	imageView.setTag(realRotatedImage);
        }
        
        imageView.setImageDrawable(bmd); 
	}

	/**
	 * Setting the visibility and the flag together keeps the flag in step with the row, which
	 * onSaveInstanceState relies on.
	 */
	private void showHideVigneron(Boolean visible) {
		LinearLayout row = (LinearLayout) findViewById(R.id.vigneron);
		if (visible) {
			row.setVisibility(LinearLayout.VISIBLE);
		} else {
			row.setVisibility(LinearLayout.GONE);
		}
		isVigneronVisible = visible;
	}

	private void showHideLieuAchat(Boolean visible) {
		LinearLayout row = (LinearLayout) findViewById(R.id.lieuachat);
		if (visible) {
			row.setVisibility(LinearLayout.VISIBLE);
		} else {
			row.setVisibility(LinearLayout.GONE);
		}
		isLieuAchatVisible = visible;
	}

	private void showHideEmplacement(Boolean visible) {
		LinearLayout row = (LinearLayout) findViewById(R.id.emplacementLayout);
		if (visible) {
			row.setVisibility(LinearLayout.VISIBLE);
		} else {
			row.setVisibility(LinearLayout.GONE);
		}
		isEmplacementVisible = visible;
	}

	@Override
	public void ShowProgress() {
		// Each IWaitProgressHandler call only posts a code to the handler, so callers on any
		// thread get their dialog work done on the UI thread.
		handler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public void HideProgress() {
		handler.sendEmptyMessage(HIDE_PROGRESS);
	}

	@Override
	public void SendMessage(int msg) {
		handler.sendEmptyMessage(msg);
	}

	/**
	 * doInBackground does the network call off the UI thread. onPostExecute then runs on the UI
	 * thread, dismisses the dialog that OnSave opened, and either asks about a bon plan or coup de
	 * coeur or finishes.
	 */
	private class AddOnlineTask extends AsyncTask<String, Void, Boolean> {

		private Boolean isNew = false;
		@Override
		protected Boolean doInBackground(String... urls) {
			addOnlineBootle(
					urls[0] /* pays */, 
					urls[1] /* couleur */, 
					urls[2]/* region */, 
					urls[3]/* app */, 
					urls[4],/* nom */
					urls[5],/* classification */
					urls[6]/* description */, 
					urls[7]/* année */, 
					urls[8]/* conservation */, 
					urls[9]/* codebar */, 
					urls[10]/* contenance */, 
					urls[11]/* note */, 
					urls[12]/* nomvig */, 
					urls[13]/* adresse */, 
					urls[14]/* achat */, 
					urls[15]/* dateachat */, 
					urls[16]/* prix */);
			
			// isNew is taken from the 18th argument, the string that OnSave built with
			// Boolean.toString.
			this.isNew =Boolean.parseBoolean(urls[17]); 
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(this.isNew){
				Message msg = new Message();
				msg.what = NEW_BOOTLE;
				// dispatchMessage calls handleMessage directly. This already runs on the UI
				// thread, so the choice dialog opens at once.
				handler.dispatchMessage(msg);
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
