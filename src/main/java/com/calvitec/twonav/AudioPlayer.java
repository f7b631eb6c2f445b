package com.calvitec.twonav;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Cola de reproducción de sonidos
 */
public class AudioPlayer implements Runnable, MediaPlayer.OnCompletionListener
{
    DebugConfig  settings;

    AssetManager assets;
	Thread playerThread;
    LinkedBlockingQueue queue;
    boolean playbackDone;

    public AudioPlayer( AssetManager _assets, AudioManager _audio, DebugConfig _settings )
    {
        this.settings = _settings;
        assets	= _assets;
		queue	= new LinkedBlockingQueue();
		playerThread = new Thread( this );
		playbackDone = false;
		playerThread.start();
    }
    
	/**
	 * Envia a la cola de reproduccion el sonido solicitado
	 *
	 * @param path		- Nombre del fichero wav
     * @param volume    - Volumen del sonido
	 * @return boolean - siempre true
	 */
    public boolean enqueue( String path, int volume )
    {
        // Clamps volume to 0..100. A request at 0 is accepted but never queued.
        if( volume < 0 )
            volume = 0;
        
        if( volume > 100 )
            volume = 100;
        
        if( settings.enabled )
            Log.e( "twonav", "_________________TwoNavAudioPlayer.ENQUEUE: "+path);
        
        // Level 0, no emitir
        if( volume > 0)
        {
            // Only the last queued request is compared, so a repeat of an older one is still
            // added. A repeat of the last one is dropped, yet still returns true.
            SoundRequest ultimoSonido	= null;
            for (Object pendiente : queue)
                ultimoSonido = (SoundRequest) pendiente;
            // El mismo sonido ya está pendiente en la cola
            if (( ultimoSonido != null )
            &&  ( ultimoSonido.path.equals(path)))
    		{
                if( settings.enabled )
                    Log.e( "twonav", "_________________TwoNavAudioPlayer.ENQUEUE FALSE ");
                return true;
    		}
            SoundRequest nuevoSonido = new SoundRequest( this, path, volume );
    		queue.add( nuevoSonido);
        }
        
        if( settings.enabled )
            Log.e( "twonav", "_________________TwoNavAudioPlayer.ENQUEUE TRUE ");
        // Callers cannot tell queued, dropped and muted requests apart, because every path returns
        // true.
        return true;
    }

	/**
	 * Destruye el hilo
	 *
	 */
    @Override
	public void finalize()
    {
		if( playerThread != null )
		{
			try
			{
				playerThread.interrupt();
			}
			catch (SecurityException e)
			{
				if( settings.enabled )
					Log.e( "twonav", "_________________TwoNavAudioPlayer.finalize() Error: ["+e.getMessage()+"]");
			}
		}
    }

    @Override
	public void onCompletion(MediaPlayer mp)
    {
        // The flag is set before notify so the waiting loop in run() exits. It also covers a
        // completion that arrives before wait() is reached.
        playbackDone = true;
        
        if( settings.enabled )
            Log.e( "twonav", "_________________JNI_PlayMediaCallBack().COMPLETED");
			
		synchronized( mp )
		{
			mp.notify();
		}
			
		// Released only after the waiter is woken; run() does not touch mp again after its wait
		// loop.
		mp.release();
    }
    
	/**
	 * Ejecucion del Hilo
	 *
     */
    @Override
	public void run()
    {
 		// Plays one request at a time: take() blocks until a request arrives, and the next one
 		// starts only after completion.
 		for(;;)
		{
            try
            {
        		// Recuperar el siguiente
        		SoundRequest sonido = (SoundRequest) queue.take();
	
        		// Generar la peticion
				MediaPlayer mp = null;
	
				try
				{
					int posIni	= sonido.path.indexOf("assets/");

                    Log.e( "twonav", "_________________TwoNavAudioPlayer.SOUND ["+sonido.path+"]"+posIni );
							
					//
					// Generar el descriptor de audio
					//
					mp = new MediaPlayer();

					// ASSET?
					FileDescriptor fd = null;
					// Only a path with "assets/" after at least one character is read from assets;
					// a path starting with it is opened as a file. For example,
					// "x/assets/snd/a.wav" becomes asset "snd/a.ogg". 7 is the length of
					// "assets/".
					if( posIni > 0 )
					{
						sonido.path = sonido.path.substring( sonido.path.indexOf( "assets/" )+7 );
	
						// Usar la versión .ogg del sonido
						sonido.path = sonido.path.replace(".wav", ".ogg" );
	
						AssetFileDescriptor afd = assets.openFd(sonido.path);
	
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
						afd.close();
					}
					// DISCO
					else
					{
						File fdFile	= new File(sonido.path);
						FileInputStream fdStream = new FileInputStream(fdFile);
						fd = fdStream.getFD();
						
						mp.setDataSource( fd );
						fdStream.close();
					}
	
					// Prepararlo
					mp.prepare();

					// Lanzar PlayMediaCallBack, al finalizar la reproducción
					mp.setOnCompletionListener( this );						
					
					// Volumen entre 0 y 1
					float vol	= (float)sonido.volume / 100;
					// Maps 0..100 to 0..1, for example 50 gives 0.5f.
					mp.setVolume( vol, vol );
					
					if( settings.enabled )
						Log.e( "twonav", "_________________TwoNavAudioPlayer.PLAY : "+sonido.path );
					
					// Esperar a que reproduzca o a que se lancen los notify.
					synchronized(mp)
					{
						// Reset inside the monitor, before start(), so a completion from an
						// earlier sound cannot end this wait.
						playbackDone = false;
						mp.start();
						while( !playbackDone )
						{
							mp.wait();
						}	
					}
					// Depurar
					if( settings.enabled )
						Log.e( "twonav", "_________________TwoNavAudioPlayer.RELEASED");
				}
				catch( InterruptedException e )
				{
					mp.release();
					throw e;
				}
				catch( Exception e )
				{
					// Any other failure while opening or playing releases the player and skips to
					// the next request; the thread keeps running.
					if( settings.enabled )
						Log.e( "twonav", "_________________TwoNavAudioPlayer.ERROR: ["+ e.getMessage()+"]");
					if( mp != null )
						mp.release();
				}
            }
            catch( InterruptedException e )
            {
				if( settings.enabled )
					Log.e( "twonav", "_________________TwoNavAudioPlayer.run() Error: ["+ e.getMessage()+"]");
				// An interrupt, while waiting for a request or during playback, ends the thread.
				break;
            }
		}
    }
}
