/*
 * Exposes a static Runnable that disables contactless reading via Config's controller, then hides
 * the no-NFC button on the ResponseController passed to the latest constructor call.
 */
package com.renmelio.interfaces.actvity;

import com.renmelio.acquiring.core.Config;

public class RunnableController {

	private static ResponseController responseController;

	public RunnableController(ResponseController  rep) {
		responseController=rep;
	}

	public static Runnable disableContactLess = new Runnable() {

		@Override
		public void run() {
			Config.controller.controllerPrototype.disableContactLess();
			responseController.hideButtonNoNfc();
		}
	};

}
