package io.agora.rtm;

/** Stand-in for the RTM SDK's RtmMediaOperationProgress (no registry serves the SDK): a type the listeners name, unused here. */
public class RtmMediaOperationProgress {
}
