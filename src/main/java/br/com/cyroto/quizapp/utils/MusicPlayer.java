/*
 * Plays short raw sound resources through a SoundPool that allows one stream. The pool is built
 * with game audio attributes on Lollipop and later, and with the legacy constructor on older
 * versions. Each tocar method passes one resource to tocarMusica, which plays only in normal
 * ringer mode and only when the stored configuration flag is set. Loading is asynchronous, so
 * playback starts in the load-complete callback, which records the stream id that pararMusica
 * later stops.
 */
package br.com.cyroto.quizapp.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.models.ConfiguracaoModel;

public class MusicPlayer {
    public MediaPlayer mediaPlayer;

    SoundPool spool;
    int soundID;
    // Stream id given by play, the one stop takes
    int streamID;
    Handler handler;
    Runnable checkSoundEnd;
    int timeCount;

    public MusicPlayer() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createLollipopSoundObject();
        } else {
            spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public void createLollipopSoundObject() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // With at most one stream, starting a new sound cuts off any sound that is still playing.
        spool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();
    }

    public void tocarMusicaResposta(Context context) {
        tocarMusica(context, R.raw.seleciona_resposta, 0);
    }

    public void tocarMusicaPushNotification(Context context) {
        tocarMusica(context, R.raw.sua_vez, 0);
    }

    public void tocarMusicaRespostaErrada(Context context) {

        tocarMusica(context, R.raw.resposta_errada, 0);

    }

    public void tocarMusicaRespostaCorreta(Context context) {
        tocarMusica(context, R.raw.resposta_correta, 0);
    }

    public void tocarMusicaTempo(Context context, int tempo) {
        tocarMusica(context, R.raw.tempo_resposta, tempo);
    }

    public void pararMusica() {
        spool.stop(streamID);
    }

    public void tocarMusica(Context context, int musica, int tempo) {

        timeCount = 0;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Silent and vibrate modes match no case, so nothing is loaded or played.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:

                Armazenamento armazenamento = new Armazenamento();
                // The configuration is read again on every call, so a changed setting applies to
                // the next sound.
                ConfiguracaoModel configuracaoModel = armazenamento.getConfiguracao(context);

                if(configuracaoModel.getModoSilencioso()) {


                    // The previous sample is unloaded, so the pool holds one sound at a time.
                    spool.unload(soundID);
                    soundID = spool.load(context, musica, 1);
                    final float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                    // The listener is replaced on each call and plays the soundID field rather
                    // than the id passed to the callback, so when two loads overlap, the sound
                    // requested last is the one played.
                    spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
                            // Both channels get the current music-stream volume index, with
                            // priority 1, no loop (0) and normal rate 1f; the returned id goes to
                            // streamID for pararMusica.
                            streamID = spool.play(MusicPlayer.this.soundID, volume, volume, 1, 0, 1f);
                        }
                    });
                }

                break;

        }

    }

}
