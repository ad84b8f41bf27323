/*
 * Consume-finished listener that keeps the activity it reports to; IapEnhancedActivity creates one
 * as its consumeListener field.
 */
package com.tordabex.prefixer.store;

import com.tordabex.prefixer.store.utils.IabHelper.OnConsumeFinishedListener;

class ConsumeListener implements OnConsumeFinishedListener {
	final IapEnhancedActivity activity;
	
	ConsumeListener (IapEnhancedActivity activity) {
		this.activity = activity;
	}
}
