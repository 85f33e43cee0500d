// The page side of fragpageweb/WebViewJavascriptBridge.java, injected when a page finishes loading.
// Java exposes _WebViewJavascriptBridge._handleMessageFromJs(message, responseId, responseData,
// callbackId, handlerName) and evaluates WebViewJavascriptBridge._handleMessageFromJava('<json>'),
// where <json> is either a call from Java:   {"data":<data>,"callbackId":"..","handlerName":".."}
// or the answer to a call made from here:    { "responseId" : "<id>" ,  "responseData" : <data> }
;(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;

    function toText(data) {
        if (data === undefined || data === null) {
            return '';
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function doSend(handlerName, data, responseCallback) {
        var callbackId = null;
        if (typeof responseCallback === 'function') {
            callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
        }
        _WebViewJavascriptBridge._handleMessageFromJs(toText(data), null, null, callbackId, handlerName || null);
    }

    // Java inserts data and responseData as they are; when one is not JSON the message is split by hand.
    function parseMessage(text) {
        try {
            return JSON.parse(text);
        } catch (e) {
            var answer = /^\{ "responseId" : "([^"]*)"(?: ,  "responseData" : ([\s\S]*))? \}$/.exec(text);
            if (answer) {
                return { responseId: answer[1], responseData: answer[2] };
            }
            var call = /^\{"data":([\s\S]*?)(?:,"callbackId":"([^"]*)")?(?:,"handlerName":"([^"]*)")?\}$/.exec(text);
            if (call) {
                return { data: call[1], callbackId: call[2], handlerName: call[3] };
            }
            return null;
        }
    }

    function dispatchMessageFromJava(message) {
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (!callback) {
                return;
            }
            delete responseCallbacks[message.responseId];
            callback(message.responseData);
            return;
        }
        var respond = null;
        if (message.callbackId) {
            var responseId = message.callbackId;
            respond = function (responseData) {
                _WebViewJavascriptBridge._handleMessageFromJs(null, responseId, toText(responseData), null, null);
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (!handler) {
            console.log('WebViewJavascriptBridge: no handler for ' + (message.handlerName || 'send'));
            return;
        }
        try {
            handler(message.data, respond);
        } catch (exception) {
            console.log('WebViewJavascriptBridge: handler threw ' + exception);
        }
    }

    window.WebViewJavascriptBridge = {
        // handles the messages Java sends without a handler name
        init: function (handler) {
            defaultHandler = handler;
        },
        send: function (data, responseCallback) {
            doSend(null, data, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            if (typeof data === 'function') {
                responseCallback = data;
                data = null;
            }
            doSend(handlerName, data, responseCallback);
        },
        _handleMessageFromJava: function (messageJSON) {
            var message = parseMessage(messageJSON);
            if (message) {
                dispatchMessageFromJava(message);
            }
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
