/*
 * Registers the emoticon sets at startup: four GIF groups, each with a number, a string array of
 * codes and a drawable, and then 42 static emoticons. The same code array and start id are also
 * handed to EmotionUtil, so both share one numbering of codes to drawables.
 */
package com.dravivan.mainPro;

import android.content.Context;

import com.dravivan.component.emoji.EmotionManager;
import com.dravivan.component.emoji.EmotionUtil;

public class ProductIniter {

    public static void init (Context context) {
        
        EmotionManager.addGifEmotion (3, com.lanmenix.school.R.array.xueba_3, com.lanmenix.school.R.drawable.xueba_3);
        
        EmotionManager.addGifEmotion (4, com.lanmenix.school.R.array.xueza_4, com.lanmenix.school.R.drawable.xueza_4);
        
        EmotionManager.addGifEmotion (2, com.lanmenix.school.R.array.baogaonv_2, com.lanmenix.school.R.drawable.baogaonv_2);
        
        EmotionManager.addGifEmotion (1, com.lanmenix.school.R.array.xiaohuli_1, com.lanmenix.school.R.drawable.han_1);
        
        // The static emoticon drawables are addressed as offsets from this id, so they must be
        // consecutive starting at emotion001.
        int staticStartIdx = com.lanmenix.school.R.drawable.emotion001;
        
        EmotionManager.addStaticEmotion (staticStartIdx, 42, com.lanmenix.school.R.array.emoji);
        
        EmotionUtil.loadRes(context, staticStartIdx, com.lanmenix.school.R.array.emoji);
        
    }
}
