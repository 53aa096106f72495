package app.keystore

/** What [ChannelOpener.openChannel] opens. */
interface ChannelHandle
