package com.calvitec.twonav;

import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.Iterator;
import java.util.List;

/*
 *
 *	Gestiona las compras dentro de la app
 */
public class BillingManager
{
	TwoNavActivity	activity;
	b.b.a.a.a.d		billingHelper;
	/**
	 * Stays false until onBillingInitialized is called.
	 */
	private boolean initialized = false;
	public List		ownedProducts;
	public List		ownedSubscriptions;
	
	public BillingManager( TwoNavActivity _activity, String license, String[] _list )
	{
		activity	= _activity;

		if( _list != null )
		{
			if( TwoNavActivity.settings.enabled )
				Log.i( "DNP TwoNavBilling", "DNP Products Billing2 <"+_list.length+">" );
		}
		
		billingHelper	= new b.b.a.a.a.d( activity, license, this );
	}

	/**
	 * Retorna si un producto es o puede ser consumido o no consumido
	 * 
	 * @param SKU - Id del producto
	 */
	private boolean isConsumable( String SKU )
	{
		if( TwoNavActivity.settings.enabled )
		{
	    	Log.i( "twonav", "----- [billing] Consumable "+SKU );
		}

	    //
	    // Todo SKU que contenga .tile. o .geoportail. es consumible
	    //
	    if( SKU.contains( ".tile." ) ) return true;
	    // Any SKU containing ".tile." or ".geoportail." is consumable, for example "a.tile.b".
	    // Every other SKU is not.
	    if( SKU.contains( ".geoportail." ) ) return true;
	    
		if( TwoNavActivity.settings.enabled )
		{
			Log.i( "twonav", "----- [billing] NO Consumable "+SKU );
		}
		
		return false;
	}

	/**
	 * Error en la compra
	 *
	 * @param errCode
	 *
	 */
	public void onBillingError( int errCode )
	{
		if( TwoNavActivity.settings.enabled )
		{
			Log.i( "TwoNavBilling", "DNP onBillingError "+ errCode );
		}

		// Errors carry an empty SKU, data and sig, and "-1" as the requestID.
		sendPurchaseResponse( "", errCode, "-1", "", "" );			
	}
	
	/**
	 * Resultado de la compra
	 *
	 * 	@param requestCode  - Codigo
	 *  @param resultCode   - Codigo resultado
	 *  @param data         - Datos adicionales producto
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		billingHelper.a( requestCode, resultCode, data );
	}

	/**
	 * Recepción de peticion de compra desde JAVA
	 *
	 * 	@param SKU  - Producto
	 */
	public void purchase( String SKU )
	{
		if( TwoNavActivity.settings.enabled )
		{
			String ret = "Comprando Producto NO consumable ";
			if( isConsumable( SKU ) )
				ret = "Comprando Producto consumable (TILE) ";

			Log.i( "DNP Billing", "DNP Billing "+ret+SKU );
		}

		// isConsumable is only evaluated when the SKU is owned. An owned non-consumable is
		// answered with code 0 from its stored purchase data instead of being bought again.
		if( isOwned( SKU ) && !isConsumable( SKU ) )
		{
    		//
    		//	La compra ya está hecha => Simulamos la activación directa al respuesta plugin
    		//
			Log.i( "DNP Billing", "DNP Billing Compra: ya es OWNED "+SKU );
			
    		b.b.a.a.a.g dataProduct	= billingHelper.b( SKU );

    		sendPurchaseResponse(
    				SKU
    			, 	0
    			, 	dataProduct.b
    			, dataProduct.e.a
		    	, dataProduct.e.b
		   	);
		}
		else
		{
			//
			// Compra del producto
			//
			billingHelper.a( activity, SKU );
		}
	}

	public void sendPurchaseResponse( String SKU, int responseCode, String requestID, String data, String sig )
	{
		if( TwoNavActivity.settings.enabled )
		{
			Log.i( "twonav", "----- [billing] onRequestPurchaseResponse "+SKU+" "+responseCode+" requestID "+requestID+" data <"+data+"> sig <"+sig+">" );
		}
		
	   	//
    	//	COMPRA CORRECTA
    	//
	    if( responseCode == 0 )
	    {
			// The payload is SKU|code|requestID|data|sig in that order, for example
			// "a.tile.b|0|id|data|sig". Code 0 and non-zero codes go to different engine commands.
			new TwoNavCommand( activity, "compeEngine_compra", SKU+"|"+responseCode+"|"+requestID+"|"+data+"|"+sig ).execute(); 
	    }
    	//
    	//	COMPRA CON ERROR
    	//
	    else
	    {
			new TwoNavCommand( activity, "compeEngine_responseCompra", SKU+"|"+responseCode+"|"+requestID+"|"+data+"|"+sig ).execute();
	    }
	}
	
	public void onProductPurchased( String SKU, b.b.a.a.a.g dataProduct )
	{
		if( TwoNavActivity.settings.enabled )
		{
	    	Log.i( "TwoNavBilling", "DNP onProductPurchased "+ SKU + dataProduct.b);

		}

		sendPurchaseResponse(
				SKU
			, 	0 // responseCode
			, 	dataProduct.b
			, dataProduct.e.a
	    	, dataProduct.e.b
	   	);
	}
	
	public boolean isInitialized()
	{
		return initialized;
	}
	
	public void onBillingInitialized()
	{
		if( TwoNavActivity.settings.enabled )
		{
			Log.i( "TwoNavBilling", "DNP onBillingInitialized2" );
		}
		// Marcar el plugIn como INICIALIZADO
		initialized = true;
		
		billingHelper.g();
		
	   	//
    	//	INICIALIZADA tienda de compras
    	//
		new TwoNavCommand( activity, "compeEngine_endInAppStore", "" ).execute();
	}


	/**
	 * Recepcion de peticion de consumo desde JAVA
	 *
	 * 	@param productId - SKU del producto
	 */
	public void consume( String productId )
	{
		if( TwoNavActivity.settings.enabled )
		{
			String ret;
			if( isConsumable( productId ) )
			{
				ret = "Consumiendo Producto consumable (TILE)";
			}
			else
				ret = "Consumiendo Producto NO consumable";

			Log.i( "DNP Billing", "DNP Billing "+ret );
		}

		// Not being owned only logs; the consume request is sent regardless.
		if( !isOwned( productId ) )
		{
			Log.i( "DNP Billing", "DNP Billing Consume: NO es OWNED "+productId  );
		}
		
		//
		//	Consumo del producto
		//
			
		billingHelper.a( productId );
 	}
	
	public void dispose()
	{
		// Null-checked so dispose can be called more than once or early.
		if( billingHelper != null )
		{
			billingHelper.c();
		}
	}
	
	public boolean isOwned( String productId )
	{
		boolean res = false;
		// Checked in order: products, then subscriptions, then the helper. The lists may still be
		// null, in which case the helper's answer decides.
		if( ownedProducts != null )
			res	= ownedProducts.contains( productId );
		
		if( !res && ownedSubscriptions != null )
			res	= ownedSubscriptions.contains( productId );
		
		if( !res )
			res	= billingHelper.c( productId );

		return res;
	}
	
	public void onPurchaseHistoryRestored()
	{
		if( TwoNavActivity.settings.enabled )
		{
			Log.i( "TwoNavBilling", "DNP onPurchaseHistoryRestored" );
	        
			// Both lists are assigned only inside this enabled branch.
			ownedProducts = billingHelper.e();
			ownedSubscriptions	= billingHelper.f();
			
			// DEBUG
	        Iterator productos = ownedProducts.iterator();
	        while( productos.hasNext() )
	        {
	            Log.i( "TwoNavBilling", "DNP Owned Product <"+(String) productos.next()+">" );
	        }
	         
	        Iterator suscriptions = ownedSubscriptions.iterator();
	        while( suscriptions.hasNext() )
	        {
	            Log.i( "TwoNavBilling", "DNP Owned Subscription <"+(String) suscriptions.next()+">" );
	        }
	        // ->DEBUG
		}
	}
}
