package com.assaabloy.mobilekeys.api.hce;

/** How the phone answers NFC readers (HCE). The builder's defaults apply where nothing is set. */
public final class NfcParameters {
    private final AttemptNfcPredicate attemptNfcPredicate;
    private final boolean attemptNfcWithScreenOff;
    private final int timeout;
    private final long transactionBackOff;
    private final int numberOfNfcTransactionsNeeded;

    /**
     * Copies every field, so a builder changed after build() does not alter this object.
     */
    private NfcParameters(Builder builder) {
        this.attemptNfcPredicate = builder.attemptNfcPredicate;
        this.attemptNfcWithScreenOff = builder.attemptNfcWithScreenOff;
        this.timeout = builder.timeout;
        this.transactionBackOff = builder.transactionBackOff;
        this.numberOfNfcTransactionsNeeded = builder.numberOfNfcTransactionsNeeded;
    }

    /** Whether an NFC exchange may be tried now. */
    public AttemptNfcPredicate attemptNfcPredicate() {
        return attemptNfcPredicate;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }

    /** Milliseconds of silence after which an exchange counts as ended; 0 or less means no limit. */
    public int timeout() {
        return timeout;
    }

    /** Milliseconds to wait before the next transaction after one has ended. */
    public long transactionBackOff() {
        return transactionBackOff;
    }

    public int numberOfNfcTransactionsNeeded() {
        return numberOfNfcTransactionsNeeded;
    }

    public interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    public static final class Builder {
        /**
         * Defaults: NFC is always allowed, not with the screen off, no timeout, no back-off, and
         * one transaction.
         */
        private AttemptNfcPredicate attemptNfcPredicate = () -> true;
        private boolean attemptNfcWithScreenOff;
        private int timeout;
        private long transactionBackOff;
        private int numberOfNfcTransactionsNeeded = 1;

        public NfcParameters build() {
            return new NfcParameters(this);
        }
    }
}
