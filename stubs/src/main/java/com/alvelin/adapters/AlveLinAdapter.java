// Plain stand-in for com.alvelin.adapters.AlveLinAdapter, the ad network adapter base class of the
// AlveLin (AdsMOGO) ad SDK, which the repository lacks.
package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AlveLinAdapter {

	protected WeakReference<AlveLinLayout> alveLinLayoutReference;
	protected Ration ration;

	public AlveLinAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		this.alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract void click();
}
