package models;

/**
 * The variable of the dealer/agent PIN entry layout (popup_enter_pin_or_otp_dealer_and_agent):
 * PinEntryBinding.setModel takes it, and its binding reads nothing from it.
 */
public class DealerAgentRepository {
}
