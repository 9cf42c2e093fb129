package context

/** The state of the app that a [network.request.RequestFactory] builds a request in. */
class RequestContext
