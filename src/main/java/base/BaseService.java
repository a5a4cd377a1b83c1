package base;

/**
 * The base of the request services (PaymentService, WelcomeRewardRepository); each builds an
 * app.network.ApiClient per request.
 */
public class BaseService {
}
