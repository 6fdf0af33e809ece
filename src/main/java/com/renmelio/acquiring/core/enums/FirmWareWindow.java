/*
 * Ten plain constants, DEFAULT through FINISH_ERROR, with no fields or behaviour.
 */
package com.renmelio.acquiring.core.enums;

public enum FirmWareWindow {
	DEFAULT, LOAD_SERV, TURN_ON_READER,

	INSTALL_PROCESS, ON_CONNECTED_READER, DISCONNECTED_READER,

	INIT_READER, VIEW_READERS, FINISH_UPDATE, FINISH_ERROR;
}
