/*
 * Holds one company read from an XML element: address and contact fields, a free-text hours
 * string, the first image's URL and size, and a list of opening times as ZeitenElement pairs of
 * day range and time range. deserialize fills the text fields, then builds the list from
 * structured hour elements and, only when that yields nothing, by parsing the free-text hours. A
 * Bitmap is attached separately through setIMG.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompanyElement extends AbstractElement implements Serializable
{
	private static final long serialVersionUID = 8885788888888L;
	
	/**
	 * Company fields
	 */
	private String Id = "";	
	private String Title = "";	
	private String Street = "";	
	private String Number = "";	
	private String ZIP = "";	
	private String City = "";	
	private String Email = "";	
	private String Phone = "";
	private String Hourstext = "";
	
	/**
	 * Image fields
	 */
	private String ImgURL = "";
	private String ImgWidth = "";
	private String ImgHeight = "";
	
	private Bitmap IMG = null;
	
	/**
	 * ZeitenElements
	 */
	private ArrayList<ZeitenElement> Zeiten;

	@Override
	public void deserialize(Element e)
	{
		// Each tag has its own try block, so a missing tag leaves its field at "" without stopping
		// the rest.
		try
		{
			this.Id = e.getElementsByTagName("id").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Title = e.getElementsByTagName("title").item(0).getTextContent(); 
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Street = e.getElementsByTagName("street").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Number = e.getElementsByTagName("street_number").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.ZIP = e.getElementsByTagName("zipcode").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.City = e.getElementsByTagName("city").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Email = e.getElementsByTagName("email").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Phone = e.getElementsByTagName("phone_number").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Hourstext = e.getElementsByTagName("hours_text").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		//Images
		try
		{
			// First dimension of the first image only; a missing step leaves the later image
			// fields at "".
			Element ImagesElem = (Element)e.getElementsByTagName("images").item(0);
			Element ImageElem = (Element)ImagesElem.getElementsByTagName("image").item(0);
			Element DimensionsElem = (Element)ImageElem.getElementsByTagName("dimensions").item(0);
			Element Dimension1Elem = (Element)DimensionsElem.getElementsByTagName("dimension").item(0);
			//URL
			this.ImgURL = Dimension1Elem.getElementsByTagName("url").item(0).getTextContent();		
			//Width
			this.ImgWidth = Dimension1Elem.getElementsByTagName("width").item(0).getTextContent();		
			//Height
			this.ImgHeight = Dimension1Elem.getElementsByTagName("height").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		// A fresh list on every call, so a second deserialize does not accumulate entries; the
		// list is non-null afterwards even when no hours are found.
		Zeiten = new ArrayList<ZeitenElement>();
		
		//Zeiten
		//Hours
		try
		{
			// A missing hours element makes HoursElem null; the NullPointerException is caught,
			// the list stays empty and the text fallback below runs.
			Element HoursElem = (Element)e.getElementsByTagName("hours").item(0);
			//Hour
			NodeList HourElems = HoursElem.getElementsByTagName("hour");
			
			//Check
			if(HourElems != null && HourElems.getLength() >= 1)
			{
				for (int i = 0; i < HourElems.getLength(); i++)
				{
					//Hour
					Element HourElem = (Element)HourElems.item(i);
					
					//DayFrom
					String strDayFrom = "";
					try
					{
						strDayFrom = HourElem.getElementsByTagName("day_from").item(0).getTextContent();
					}
					catch(Exception ex)
					{
						
					}
					//DayTo
					String strDayTo = "";
					try
					{
						strDayTo = HourElem.getElementsByTagName("day_to").item(0).getTextContent();
					}
					catch(Exception ex)
					{
						
					}
					//Time_From
					String strTimeFrom = "";
					try
					{
						strTimeFrom = HourElem.getElementsByTagName("time_from").item(0).getTextContent();
					}
					catch(Exception ex)
					{
						
					}
					//Time_To
					String strTimeTo = "";
					try
					{
						strTimeTo = HourElem.getElementsByTagName("time_to").item(0).getTextContent();
					}
					catch(Exception ex)
					{
						
					}
					
					// A range is joined with a dash only when its end is present: day_from Mo,
					// day_to Fr, time_from 09:00, time_to 18:00 give Tag "Mo-Fr" and Zeit
					// "09:00-18:00"; without day_to and time_to they give "Mo" and "09:00".
					ZeitenElement ze = new ZeitenElement();
					if(strDayTo.equals(""))
						ze.setTag(strDayFrom);
					else
						ze.setTag(strDayFrom + "-" + strDayTo);
					
					if(strTimeTo.equals(""))
						ze.setZeit(strTimeFrom);
					else
						ze.setZeit(strTimeFrom + "-" + strTimeTo);
					
					Zeiten.add(ze);
				}
			}
		}
		catch(Exception ex)
		{}
		
		/**
		 * Alternative Venuezeiten auslesen!
		 */
		if(Zeiten.size() == 0)
		{
			// Fallback only when no structured hour was read; an empty hours text returns with the
			// list still empty.
			Log.i("HOURS", "H:"+Hourstext);
			
			if(Hourstext.equals(""))
				return;
			
			//Löschen in Kombination mit Zahlen...
			Hourstext = Hourstext.replace( " Uhr", "");
			Log.i("HOURS", "H1:"+Hourstext);
			// Stripping overwrites the Hourstext field, so getHourstext afterwards returns the
			// text without Uhr. " Uhr" goes first so its leading space goes too; this second pass
			// removes any Uhr written without a space.
			Hourstext = Hourstext.replace( "Uhr", "");
			Log.i("HOURS", "H2:"+Hourstext);
			
			//Am Tag mehrere Zeiten
			String[] ZeitenSplit = Hourstext.split(",");
			
			// Trace: "Mo-Fr 9-18 Uhr, Sa 10-14 Uhr" becomes "Mo-Fr 9-18, Sa 10-14", splits at
			// commas into "Mo-Fr 9-18" and " Sa 10-14", and each trimmed piece splits at the space
			// into a day part and a time part.
			for (int i = 0; i< ZeitenSplit.length; i++) {
				//Von Tag bis Zeit
				String[] Split = ZeitenSplit[i].trim().split(" ");
				
				// Pieces without exactly one day token and one time token are skipped: "Mo-Fr 9-12
				// 14-18" has three tokens, and two spaces in a row also produce an extra empty
				// token.
				if(Split.length != 2)
				{
					continue;
				}
				
				String[] strD = Split[0].split("-");
				String[] strT = Split[1].split("-");

				String strDayFrom;//Mo-So
				String strDayTo; 
				// With two dash parts the range is kept; otherwise only the first part is used, so
				// "Mo-Mi-Fr" reduces to "Mo". The time part follows the same rule.
				if(strD.length == 2)
				{
					strDayFrom = strD[0];
					strDayTo = strD[1];
				}
				else
				{
					strDayFrom = strD[0];
					strDayTo = "";
				}
				
				String strTimeFrom;
				String strTimeTo;
				if(strT.length == 2)
				{
					strTimeFrom = strT[0];
					strTimeTo = strT[1];
				}
				else
				{
					strTimeFrom = strT[0];
					strTimeTo = "";
				}	
				
				ZeitenElement ze = new ZeitenElement();
				
				if(strDayTo.equals(""))
					ze.setTag(strDayFrom);
				else
					ze.setTag(strDayFrom + "-" + strDayTo);
				
				if(strTimeTo.equals(""))
					ze.setZeit(strTimeFrom);
				else
					ze.setZeit(strTimeFrom + "-" + strTimeTo);
				
				this.Zeiten.add(ze);
			}			
		}
	}

	public String getImgURL() 
	{
		return ImgURL;
	}

	public String getImgWidth() 
	{
		return ImgWidth;
	}

	public String getImgHeight() 
	{
		return ImgHeight;
	}
	
    /**
     * Returns a human-readable String representation of important information.
     */
    @Override
    public String toString() 
    {
        String result = CompanyElement.class.getName() + " [";
        result += "Name = \"" + this.Title + "\"";
        result += "]";
        return result;
    }

	public String getTitle() 
	{
		return Title;
	}

	public String getStreet() 
	{
		return Street;
	}

	public String getNumber() 
	{
		return Number;
	}

	public String getZIP() 
	{
		return ZIP;
	}

	public String getCity() 
	{
		return City;
	}

	public String getEmail() 
	{
		return Email;
	}

	public String getPhone() 
	{
		return Phone;
	}

	public String getHourstext() 
	{
		return Hourstext;
	}

	public static long getSerialversionuid() 
	{
		return serialVersionUID;
	}

	public String getId() 
	{
		return Id;
	}
	
	public void setIMG(Bitmap IMG) 
	{
		this.IMG = IMG;
	}

	public Bitmap getIMG() 
	{
		return IMG;
	}

	/**
	 * Returns the internal list itself, so callers' changes affect this object; it is null before
	 * deserialize has run.
	 */
	public List<ZeitenElement> getZeiten() 
	{
		return Zeiten;
	}
}
