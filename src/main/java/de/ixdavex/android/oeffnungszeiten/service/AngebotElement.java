/*
 * Holds one offer read from an XML element: text fields such as id, title, description, price and
 * shipping, plus the URL and size of its first image. deserialize fills the fields from the
 * element, and a Bitmap can be attached later through setIMG for display.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.w3c.dom.Element;

public class AngebotElement extends AbstractElement implements Serializable
{
	private static final long serialVersionUID = 8885788888888L;
	
	/**
	 * Angebot fields
	 */
	private String Id = "";
	/**
	 * Every text field starts as an empty string and keeps it when its tag is absent, so getters
	 * give "" rather than null for missing data.
	 */
	private String CompanyId = "";
	private String CategoryId = "";
	private String Title = "";
	private String Beschreibung = "";
	private String Preis = "";
	private String Versand = "";
	
	/**
	 * Image fields
	 */
	private String ImgURL = "";
	private String ImgWidth = "";
	private String ImgHeight = "";
	
	/**
	 * Not set by deserialize; filled only through setIMG.
	 */
	private Bitmap IMG = null;

	@Override
	public void deserialize(Element e)
	{
		// Each tag is read in its own try block, so a missing tag, where item(0) returns null and
		// getTextContent throws, only leaves that field at "" and the remaining tags are still
		// read. getElementsByTagName searches all descendants, so the first match in document
		// order wins, however deeply it is nested.
		try
		{
			this.Id = e.getElementsByTagName("id").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.CompanyId = e.getElementsByTagName("company_id").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.CategoryId = e.getElementsByTagName("category_id").item(0).getTextContent();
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
			this.Beschreibung = e.getElementsByTagName("description").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Preis = e.getElementsByTagName("price").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			this.Versand = e.getElementsByTagName("shipping").item(0).getTextContent();
		}
		catch(Exception ex)
		{
			
		}
		
		//Images
		try
		{
			// Walks images, image, dimensions, dimension, taking the first of each. A missing step
			// ends the block with a NullPointerException but keeps whatever was already set: with
			// url present and width absent, ImgURL is filled while ImgWidth and ImgHeight stay "".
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
        String result = AngebotElement.class.getName() + " [";
        result += "Name = \"" + this.Title + "\"";
        result += "]";
        return result;
    }

	public String getCompanyId() 
	{
		return CompanyId;
	}

	public String getCategoryId() 
	{
		return CategoryId;
	}

	public String getTitle() 
	{
		return Title;
	}

	public String getBeschreibung() 
	{
		return Beschreibung;
	}

	public String getPreis() 
	{
		return Preis;
	}

	public String getVersand() 
	{
		return Versand;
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
}
