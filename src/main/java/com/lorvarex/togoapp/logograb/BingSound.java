/*
 * Holds up to a fixed number of short sounds in a SoundPool, loaded from resources in the order
 * they are added. startSound plays one of them by its position in that order, on a background
 * task.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.lorvarex.togoapp.utils.DebugLog;

public class BingSound {

   private SoundPool soundPool;
   private int[] soundIds;
   private int numberOfSounds, maxNumberOfSounds;
   private Context mContext;

   /**
    * The capacity also sets the SoundPool's maximum number of streams that can play at once.
    */
   public BingSound(Context context, int numberOfSounds) {
      maxNumberOfSounds = numberOfSounds;
      soundIds = new int[maxNumberOfSounds];
      mContext = context;
      this.numberOfSounds = 0;
      soundPool = new SoundPool(numberOfSounds, AudioManager.STREAM_MUSIC, 0);
   }

   /**
    * Returns false and logs an error once the capacity is reached. Otherwise the new sound's index
    * is the count before the increment: the first sound is 0, the second is 1.
    */
   public boolean addSoundRes(int soundRes) {
      if (numberOfSounds < maxNumberOfSounds) {
         int soundId = soundPool.load(mContext, soundRes, 1);
         soundIds[numberOfSounds] = soundId;
         ++numberOfSounds;
         return true;
      } else {
         DebugLog.e("Cannot add sound files to SoundPool: too many sounds already available");
         return false;
      }
   }

   /**
    * An index at or above the number of added sounds is ignored, and nothing plays.
    */
   public void startSound(final int index) {
      new AsyncTask<Void, Void, Void>() {

         @Override
         protected Void doInBackground(Void... params) {
            if (index < numberOfSounds) {
               soundPool.play(soundIds[index], 1.0f, 1.0f, 0, 0, 1.0f);
            }

            return null;
         }
      }.execute();
   }

   public int getNumberOfSounds() {
      return numberOfSounds;
   }

   public int getMaxNumberOfSounds() {
      return maxNumberOfSounds;
   }

}
