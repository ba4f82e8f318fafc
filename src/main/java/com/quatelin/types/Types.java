/*
 * Holds the program's shared enumerations as nested types. Two of them give each constant a fixed
 * integer, read through getIntState or the public value field; the others are plain named choices.
 */
package com.quatelin.types;

public class Types {

	public enum ProcessType {
		SYNCHRONOUS,
		ASYNCHRONOUS
	}

	public enum ProcessReturnType {
		PID,
		EXITVALUE,
		HANDLE;
	}

	public enum ServiceState {
		/**
		 * The states are numbered 0 to 7 in declaration order, so each number equals the
		 * constant's ordinal.
		 */
		ANY(0),
		STOPPED(1),
		START_PENDING(2),
		STOP_PENDING(3),
		RUNNING(4),
		CONTINUE_PENDING(5),
		PAUSE_PENDING(6),
		PAUSED(7);

		private final int val;

		ServiceState(int state) {
			this.val = state;
		}
		public int getIntState() {
			return val;
		}
	}

	public enum SearchType {
		EXACT,
		EXACT_NOCASE,
		CONTAINS
	}

	public enum EDAction {
		ENABLE,
		DISABLE;
	}

	public enum ErrorCode {
		/**
		 * The codes run from 0 to 21 in declaration order, so value matches the ordinal; a new
		 * constant must be given its own number.
		 */
		NO_ERROR(0),
		CONNECTION_FAILED(1),
		LICENSE_REQUIRED(2),
		INVALID_LICENSE(3),
		DEPENDENCY_UNAVAILABLE(4),
		CORE_UNAVAILABLE(5),
		CORECFG_UNAVAILABLE(6),
		DECRYPTION(7),
		ENCRYPTION(8),
		REFLECTION(9),
		CONFIG_INSTALL(10),
		REQ_DEPENDENCY_INS_FAILED(11),
		JMF_INSTALL(12),
		CORE_INSTALL(13),
		NO_AVAILABLE_DRIVES(14),
		VENDOR_RESOURCE(15),
		LANGUAGE(16),
		TAG_MISSING(17),
		ADMIN_REQUIRED(18),
		ALREADY_INSTALLED(19),
		JAVA_INSTALL(20),
		USER_CANCELED(21);
		
		public final int value;
		
		ErrorCode(int value) {
			this.value = value;
		}
	}
	
	public enum AccessLevel {
		SYSTEM,
		USER
	}
	
}
