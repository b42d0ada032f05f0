/*
 * Lays out the favorite lists as ViewPager pages, each a 3×3 grid of nine tiles, with one extra
 * tile after the last list for creating a new list. A tile shows its list's branch count and name.
 * In show mode a click opens FavoritView for that list; in other modes it adds the branch given by
 * setFiliale and closes the activity. The hosting context must be a FavoritenView, since callbacks
 * cast to it. setFavoriten keeps the caller's list object, so changes made here also act on
 * FavoritenView's list.
 */
package de.ixdavex.android.oeffnungszeiten.favoriten;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.FilialeDetailElement;
import de.ixdavex.android.oeffnungszeiten.service.OZAccount;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;

import java.io.Serializable;
import java.util.ArrayList;

public class PageAdapter extends PagerAdapter  implements View.OnClickListener{

	Button btnLogin;
	
	private Context ctx;
	private ArrayList<SucheElement> favoriten;
	/**
	 * Grows by one button for every tile slot built by instantiateItem, across all pages and
	 * rebuilds. The show and hide methods change all of them.
	 */
	private ArrayList<Button> delButtons;
	private int edit = 0;
	private FilialeDetailElement filiale;
	private String type;
	
	public PageAdapter(Context ctx){
		this.ctx = ctx;
		this.delButtons = new ArrayList<Button>();
	}
	

	public void setFavoriten(ArrayList<SucheElement> favoriten) {
		
		this.favoriten = favoriten;
		
	}
	
	/**
	 * Only changes buttons that already exist; pages built later follow the edit mode set through
	 * setMode.
	 */
	public void showDelButtons(){
		
		for(Button b : delButtons){
			b.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideDelButtons(){
		
		for(Button b : delButtons){
			b.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setFiliale(FilialeDetailElement filiale){
		this.filiale = filiale;
	}

	/**
	 * Adds one tile for "new list" and divides by nine tiles per page, rounding up. For example, 8
	 * lists give ceil(9/9)=1 page, 9 lists give ceil(10/9)=2, and 0 lists give 1.
	 */
	@Override
	public int getCount() {
		
		int anzahl = 0;
		
		// eine zusaetzliche Box fuer "Neue Liste", 9 Boxen pro Seite
		double favsize = favoriten.size()+1;
		favsize = favsize/9;

		anzahl = (int) Math.ceil(favsize);
    
		
		return anzahl;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		
		// Factor from dp to pixels. Each size below is n*scale+0.5 cut to an int, which rounds it;
		// for example, 23dp at density 2.0 becomes 46px.
		float scale = ctx.getResources().getDisplayMetrics().density;
		
		((FavoritenView)ctx).getLayoutInflater();
		ctx.getResources();
		
		((FavoritenView)ctx).setPagePosition(position);
		

	     // Layout für die Page erzeugen
	     LinearLayout layout = new LinearLayout(ctx);
	     layout.setOrientation(LinearLayout.VERTICAL);
		
	     // Berechnungen für Offset und Limit der Seite
	     int offset = position*9;
	     
	     int limit = offset+9>favoriten.size()? favoriten.size():offset+9;
	     Log.i("INSTANTIATE","OFFSET : "+offset);
	     Log.i("INSTANTIATE","LIMIT : "+limit);
	     
	     // Button Layout param
	     LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams((int)((23 * scale + 0.5f)),(int)((23 * scale + 0.5f)));
	     
	     boolean breakit = false;
		 
	     // Example with 4 lists on page 0: offset 0 and limit 4 give tiles for lists 0 to 3, then
	     // the new-list tile. offset 5 > 4 ends both loops, leaving rows of 3 and 2 tiles. With
	     // exactly 9 lists, page 0 fills all nine tiles and page 1 holds only the new-list tile.
	     for(int i=0;i<3;i++){
	    	 
	    	 LinearLayout line = new LinearLayout(ctx);
	    	 line.setOrientation(LinearLayout.HORIZONTAL);
	    	 
	    	 for(int j=0;j<3;j++){
	    	 
	    		 // The tile's index in favoriten, kept final so the delete callback can use it.
	    		 final int pos = (position*9)+(i*3)+j; 
	    		 Log.i("WERTE","i:"+i+" j:"+j+" pos:"+pos);
	    		 
	    		
	    		 // ROTER DEL BUTTON
	    		 Button btnDel = new Button(ctx);
	    		 delButtons.add(btnDel);
	    		 RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)((23 * scale + 0.5f)),(int)((23 * scale + 0.5f)));
	    		 btnDel.setBackgroundResource(R.drawable.icondel);
	    		 if(this.edit == 0){
	    			 btnDel.setVisibility(View.INVISIBLE);
	    		 }else{
	    			 btnDel.setVisibility(View.VISIBLE);
	    		 }
	    		 
	    		 btnDel.setLayoutParams(param);
	    		 
	    		 btnDel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Favoriteneintrag löschen
						((FavoritenView)ctx).delFavorit(pos);
						
						
					}});
	    		 
	    		 //Layout Param
	    	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((100 * scale + 0.5f)),(int)((94 * scale + 0.5f)));
	    	     
	    	  
	    	     
	    	     // MARGIN DER TABELLE
	    	     params.leftMargin = (int)(1 * scale + 0.5f); 
	    		 params.topMargin = (int)(1 * scale + 0.5f);

	    	     // TABELLE MIT GRIDLINE
	    	     RelativeLayout favoLayout = new RelativeLayout(ctx);
	    	     favoLayout.setLayoutParams(params);
	    	     
	    	     LinearLayout favLayout = new LinearLayout(ctx);
					favLayout.setOrientation(LinearLayout.VERTICAL);

					// The 90×84dp tile is pinned to the bottom right of its 100×94dp cell. The
					// 23dp delete button has no rules, so it sits at the top left and overlaps the
					// tile's corner.
					RelativeLayout.LayoutParams fparams1 = new RelativeLayout.LayoutParams((int)(90 * scale + 0.5f),(int)(84 * scale + 0.5f));
	   	    
	   	    	    fparams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
	   				fparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

					
					favLayout.setLayoutParams(fparams1);
					
    	     
		    	     
	    	     // LETZTE BOX AUSGEBEN FUER NEUE LISTE
	    	     if(offset == limit ){
	    	    	 
	    	    	 favLayout.setBackgroundResource(R.drawable.btnneueliste);
					 favLayout.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
								((FavoritenView)ctx).neueListe();
						}});
					 
					 favoLayout.addView(favLayout);
					 
	    	     }else{
	    	    	
	    	    	// Normale Favoritenliste irgendwo
	    	    	 favLayout.setBackgroundResource(R.drawable.btnfavliste);
	    	    	 
	    	    	 final int favpos = offset;
					 
					 int anzahlFilialen = 0;
					 // The count stays 0 if the entry or its branch list is missing.
					 try{
						 anzahlFilialen = favoriten.get(favpos).getDFilialen().size();
					 }catch(Exception ex){}
					 
					 // In show mode an empty list gets no click listener. In any other mode every
					 // list can be clicked as the target for adding.
					 if(anzahlFilialen > 0 || !this.type.equals("show")){
						 favLayout.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								
								// Compares branch ids, so a branch already in this list is refused
								// with a dialog and nothing is changed.
								if(!PageAdapter.this.type.equals("show")){
									// Prüfen, ob schon in dieser Liste enthalten
									for(FilialeDetailElement fde : favoriten.get(favpos).getDFilialen()){
										
										if(fde.getId().equals(filiale.getId())){
								    		// Favorit schon enthalten
											AlertDialog.Builder dlgAlert  = null;
											       		  
								    		dlgAlert  = new AlertDialog.Builder(ctx);
								    		dlgAlert.setMessage("Die Filiale ist bereits in dieser Favoritenliste gespeichert!");
								    		dlgAlert.setTitle("Fehler!");
								    		dlgAlert.setPositiveButton("OK", null);
								    		dlgAlert.setCancelable(true);
								    		dlgAlert.create().show();												
											
											return;
											
										}
										
									}
									
									// Adds the branch, saves the whole collection and closes
									// FavoritenView.
									favoriten.get(favpos).addFiliale(filiale);
									OZAccount.saveFavoriten(ctx, favoriten);
									
									((FavoritenView)ctx).finish();
								}else{
									// Passes the list, the whole collection and its index, so
									// FavoritView can write its edits back and save them.
									Intent intent = new Intent(ctx,FavoritView.class);
									intent.putExtra("favorit", (Serializable) favoriten.get(favpos));
									intent.putExtra("favoriten", favoriten);
									intent.putExtra("pos", favpos);
									((FavoritenView)ctx).startActivityForResult(intent,0);
								}
								
							}});
					 }
					
	     			TextView lbl = new TextView(ctx);
	    	    	lbl.setText(""+anzahlFilialen);
	    	    	lbl.setTextColor(Color.WHITE);
	    	    	lbl.setTextSize(66);
	    	    	lbl.setGravity(Gravity.CENTER_HORIZONTAL);
	    	    	
	

	    	    	
	    	    	
					
		    		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)(90 * scale + 0.5f),(int)(72 * scale + 0.5f));

			    	params1.gravity = Gravity.TOP;
					// A negative top margin of 10dp pulls the large count upward.
					params1.topMargin = (int)(10 * scale + 0.5f)*-1;
					
					lbl.setLayoutParams(params1);

						     			
						     			
							TextView lbl2 = new TextView(ctx);
					    	lbl2.setText(favoriten.get(favpos).getName());
					    	lbl2.setTextColor(Color.WHITE);
					    	lbl2.setTextSize(10);
					    	lbl2.setGravity(Gravity.CENTER_HORIZONTAL);
					    	
					    	// POSITION DES TEXTS
					    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(90 * scale + 0.5f),(int)(12 * scale + 0.5f));

							lbl2.setLayoutParams(params2);
		    	    	
					 favLayout.addView(lbl);
					 favLayout.addView(lbl2);
					 
					 favoLayout.addView(favLayout);
		    	     favoLayout.addView(btnDel);
	    	    	 
	    	     }

	    	     //Zusammenbauen
	    	     line.addView(favoLayout);
	    	     offset++;
	    	     // offset can only go past limit right after the new-list tile, so that tile is
	    	     // always the last one drawn on a page.
	    	     if(offset > limit){
	    	    	 breakit = true;
	    	    	 break;
	    	     }
	    	 }
	    	 
	    	 layout.addView(line);
	    	 
	    	 if(breakit)
	    		 break;
	    	 
	    	 
	     }
		 
		
	     ((ViewPager)collection).addView(layout);
	     
	     
	    
			
		return layout;
		
		
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==((View)object);
	}

	/**
	 * Forwards clicks to FavoritenView.buttonClicked.
	 */
	public void onClick(View v) {
		
		((FavoritenView)this.ctx).buttonClicked(v);
		
	    
	      
	}

	/**
	 * Only affects pages built after this call; use showDelButtons or hideDelButtons for pages
	 * that already exist.
	 */
	public void setMode(int edit) {
		this.edit = edit;
		
	}
	
	
	
    
    

}
