package com.lormeno.mobileapp.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;

/**
 * Object for holding page configurations after they are loaded.  Certain configurations
 * can be preloaded while other's will be requested when the page is requested.
 */

public class PageConfiguration implements Parcelable
{
   //---------------------
   // Fields

   // the page id
   public String                    pageId;
   // url for the configuration file
   public String                    configurationUrl;
   // once the configuration has been loaded, the object holding the configuration data
   public ConfigRESTPage            configDataPage;
   // the page's data type
   public String					dataType;

   //---------------------
   // Public Methods

   public PageConfiguration()
   {
   }

   /**
    * A page counts as loaded only once configDataPage is set; copies rebuilt from a Parcel always
    * start unloaded.
    */
   public boolean isLoaded()
   {
      return ( configDataPage != null );
   }

   @Override
   public String toString()
   {
      return ( "PageConfiguration{" +
               "pageId='" + pageId + "'" +
               ", configurationUrl='" + configurationUrl + "'" +
               ", configDataPage=" + configDataPage +
               "}" );
   }

   //---------------------
   // Parcelable interface methods

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Required by Parcelable; rebuilds instances through the private Parcel constructor.
    */
   public static final Creator<PageConfiguration> CREATOR = new Creator<PageConfiguration>()
   {
      public PageConfiguration createFromParcel(Parcel in)
      {
         return new PageConfiguration( in );
      }

      public PageConfiguration[] newArray(int size)
      {
         return new PageConfiguration[size];
      }
   };

   // the ConfigRESTPage is not parceled
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // The write order must match the read order in the Parcel constructor. configDataPage is not
      // written, so the loader fetches it again after unparceling.
      dest.writeString( pageId );
      dest.writeString( configurationUrl );
      dest.writeString( dataType );
   }

   /**
    * Reads fields in exactly the order writeToParcel wrote them.
    */
   private PageConfiguration(Parcel in)
   {
      pageId = in.readString();
      configurationUrl = in.readString();
      dataType = in.readString();
   }
}
