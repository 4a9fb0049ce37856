/*
 * Computes an infusion rate from a dose, or a dose from a rate, using four typed numbers and
 * toggle states kept in int fields. Click handlers set up in onCreate flip fDungCu, fChuyenDoi and
 * fCN and update their labels. A list dialog sets fLieu to the chosen dose unit. The calculate
 * button reads the fields, fills defaults for empty ones, sets t and hl from fLieu, then calls
 * tinh, which reads every flag, so t and hl must be set before tinh runs.
 */
package com.beldetec.ivspeedpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class MainActivity extends Activity {
	int SHOW_SUB_FORM=0;
	final int LIEU_DIG_ID =0;
	ListView dig_Listview;
	Button bLieu;
	public String donvi;
	public int hl;
	public int t;
	public int flag=0;
	/**
	 * Each flag is read only by tinh or the calculate handler, so flipping a toggle changes the
	 * shown result only after the next calculate click.
	 */
	public int fDungCu=0;
	public int fChuyenDoi=0;
	public int fLieu=0;
	public int fCN=0;
	public String stTinh;
	/**
	 * The dialog's chosen index becomes fLieu, and the calculate handler maps 0, 1 and 2 to these
	 * units in this exact order, so reordering the array changes the maths.
	 */
	public String[] cLieu = new String[] { "mcg/Kg/m", "mcg/m", "mg/Kg/h" }; 
	
	
	/**
	 * fChuyenDoi 0 turns a dose into a rate and 1 inverts the same formula. fDungCu 1 multiplies
	 * the result by 100/60, or by its inverse in the reverse direction. It relies on t and hl
	 * having been set by the calculate handler.
	 */
	protected float tinh(float HL, int TT, float CN, float Lieu){
		float KQ;
		// When the weight toggle shows lb, the weight is scaled by 0.45, so 100 becomes 45; a
		// per-minute dose (fLieu 1) has no weight to scale.
		if (fCN==1 && fLieu!=1) 	CN=(CN*45)/100;
		if (fDungCu==0) {
			// With the defaults HL 200, TT 50, CN 50, Lieu 1 and fLieu 0 (t 60, hl 1000):
			// 50*50*1*60 / (1000*200) = 0.75, shown as 0.8. Float division means a zero HL gives
			// Infinity rather than an exception.
			if (fChuyenDoi==0) KQ=(TT*CN*Lieu*t)/(hl*HL);
			else KQ=(Lieu*HL*hl)/(TT*CN*t);
		}
		else{
			// With the same inputs, 0.75*100/60 = 1.25.
			if (fChuyenDoi==0) 	KQ=(TT*CN*Lieu*t)/(hl*HL)*100/60;
			else KQ=Lieu*60/100*HL*hl/(TT*CN*t);
		}
		return KQ;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final EditText eHL = findViewById(R.id.editHL);
		final EditText eTT = findViewById(R.id.editTT);
		final EditText eCN = findViewById(R.id.editCN);
		
		final EditText eLieu = findViewById(R.id.editLieu);
		final Button bTinh = findViewById(R.id.button1);
		final TextView tTinh = findViewById(R.id.textCalc);
		final TextView tDV = findViewById(R.id.textDV);
		final TextView txtDose = findViewById(R.id.TextView05);
		final TextView txtDV1 = findViewById(R.id.TextDV1);
		final TextView bDungCu = findViewById(R.id.DungCu);
		final TextView bChuyenDoi = findViewById(R.id.ChuyenDoi);
		final TextView txtDungCu = findViewById(R.id.tv_Dung_cu);
		final TextView txtChuyenDoi = findViewById(R.id.tv_Chuyen_doi);
		bLieu= findViewById(R.id.Lieu);
		final TextView bCN= findViewById(R.id.bCN);

		// Toggles fDungCu and its label. txtDV1 gets a unit only while fChuyenDoi is 1, when the
		// Lieu field holds a rate rather than a dose.
		bDungCu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (fDungCu==0) {
					txtDungCu.setText(R.string.giot);	
					if (fChuyenDoi==1) 
						txtDV1.setText(R.string.giot_phut);
					else
						txtDV1.setText("");
					fDungCu=1;
				}
				else {
					txtDungCu.setText(R.string.tv_dung_cu);
					if (fChuyenDoi==0) 
						txtDV1.setText("");
					else
						txtDV1.setText(R.string.mL_h);
					fDungCu=0;
				}
			}

		});
		// Switching to the reverse direction relabels the input field and gives it the rate unit
		// that matches fDungCu. Switching back clears that unit.
		bChuyenDoi.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (fChuyenDoi==0) {
					txtChuyenDoi.setText(R.string.tocdo_lieu);
					fChuyenDoi=1;
					txtDose.setText(R.string.tocdo);
					if (fDungCu==1) 
						txtDV1.setText(R.string.giot_phut);
					else
						txtDV1.setText(R.string.mL_h);
				}
				else {
					txtChuyenDoi.setText(R.string.lieu_tocdo);
					fChuyenDoi=0;
					txtDose.setText(R.string.lieu);
					txtDV1.setText("");
				}
			}

		});
		// Only the label and fCN change here; tinh applies the weight scaling.
		bCN.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (fCN==0) {
					bCN.setText("   lb");
					fCN=1;
				}
				else {
					bCN.setText("   Kg");
					fCN=0;
				}
			}

		});

		bLieu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog on first use and reuses the
				// same instance afterwards.
				showDialog(LIEU_DIG_ID);


			}

		});

		bTinh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				float HL = 200; 
				int TT = 50;
				float CN = 50;
				float Lieu = 1;
				String st="";
				if ((eHL.getText().toString()).length()>0) HL = Float.valueOf(eHL.getText().toString());
				if ((eTT.getText().toString()).length()>0) TT = Integer.valueOf(eTT.getText().toString());
				if ((eCN.getText().toString()).length()>0) CN = Float.valueOf(eCN.getText().toString());
				if ((eLieu.getText().toString()).length()>0) Lieu = Float.valueOf(eLieu.getText().toString());
				// The mcg units are divided by 1000 and multiplied by 60, turning mcg per minute
				// into mg per hour; mg/Kg/h needs neither. fLieu 1 forces CN to 1 so weight drops
				// out.
				if (fLieu==0) {t=60;hl=1000;st="mcg/Kg/m";}
				if (fLieu==1) {t=60;hl=1000;CN=1;st="mcg/m";}
				if (fLieu==2) {t=1;hl=1;st="mg/Kg/h";}
				// tDV first shows the dose unit, which is kept when computing a dose; when
				// computing a rate it is replaced by the rate unit.
				tDV.setText(st);
				if (fChuyenDoi==0) {
					if (fDungCu==1) tDV.setText(R.string.giot_phut);
					else tDV.setText(R.string.mL_h);
				}
				// String.format uses the default locale, so the decimal separator may be a comma.
				stTinh=String.format("%.1f",tinh(HL,TT,CN,Lieu));
				tTinh.setText(stTinh+" ");


			}


		});


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId()==R.id.about)
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("About");
			builder.setMessage("IV Speed Pro \nCopyright (c) 2018 devstudio.example\nVersion 4.0");
			builder.setCancelable(false);
			builder.setNeutralButton("Ok", null);
			AlertDialog dialog=builder.create();
			dialog.show();
			return true;
		}
		else return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // On RESULT_OK for request code SHOW_SUB_FORM, the returned SUB_FORM_TEXT replaces the
		  // dose unit button text, but fLieu is left unchanged.
		  if(requestCode == SHOW_SUB_FORM)
		  {
		    if (resultCode == RESULT_OK)
		    {
		      // Get the returned text and show it in the button
		      CharSequence subFormText = data.getCharSequenceExtra("SUB_FORM_TEXT");
		      
		      bLieu.setText(subFormText);
		 }
		}
	}
	

	 @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog = null;
	        switch(id) {
	           case LIEU_DIG_ID:
	                dialog = new Dialog(this);
	                dialog.setContentView(R.layout.dig_lieu);
	                dialog.setTitle(R.string.lieu);
	                dialog.setCancelable(true);//allow dialog to be canceled with the back key
	                dialog.setCanceledOnTouchOutside(true);//controls the touch events outside the window's area
	                dig_Listview = dialog.findViewById(R.id.dialoglist);
	                //Permet de lier le tableau des chaines de caracteres a l'adapter
	                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cLieu);
	                dig_Listview.setAdapter(adapter);
	                // The row index is stored as fLieu, so it must line up with cLieu and with the
	                // calculate handler's branches. The dialog is then dismissed but stays cached
	                // for later calls.
	                dig_Listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
	                @Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	bLieu.setText(parent.getItemAtPosition(position).toString());
	                	fLieu=position;
	                    dismissDialog(LIEU_DIG_ID);
	                }
	                });
	            break;
	        default:
	            break;
	        }
	        return dialog;
	    }
	
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
	        super.onPrepareDialog(id, dialog, args);
	    }
}
