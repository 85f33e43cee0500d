// Runs an assembled page: puts the page's html and its components into #xz-page, talks to the app
// through the injected WebViewJavascriptBridge (handler "xzBridge", messages {action, data}) and
// answers the app's own messages (pageShow, pageHide, pagePullDownRefresh, topBarBtnClick, ...).
(function (window, document) {
    var options = null;
    var pageHandlers = {};
    var waiting = [];
    var bridge = null;

    function send(action, data, callback) {
        var message = JSON.stringify({ action: action, data: data === undefined ? {} : data });
        bridge.callHandler('xzBridge', message, callback);
    }

    // calls made before the app has injected the bridge wait for it
    function call(action, data, callback) {
        if (bridge) {
            send(action, data, callback);
        } else {
            waiting.push([action, data, callback]);
        }
    }

    function on(action, handler) {
        (pageHandlers[action] = pageHandlers[action] || []).push(handler);
    }

    function emit(action, data) {
        var handlers = (pageHandlers[action] || []).slice();
        for (var i = 0; i < handlers.length; i++) {
            handlers[i](data);
        }
    }

    function fromApp(message, respond) {
        if (typeof message === 'string') {
            try {
                message = JSON.parse(message);
            } catch (e) {
                message = { action: message };
            }
        }
        if (!message || !message.action) {
            return;
        }
        if (message.action === 'pagePullDownRefresh') {
            render();
            emit(message.action, message.data);
            call('stopPullDownRefresh', {});
        } else {
            emit(message.action, message.data);
        }
        if (respond) {
            respond({ success: true });
        }
    }

    function connect() {
        if (bridge || !window.WebViewJavascriptBridge) {
            return;
        }
        bridge = window.WebViewJavascriptBridge;
        bridge.registerHandler('xzBridge', fromApp);
        while (waiting.length) {
            var next = waiting.shift();
            send(next[0], next[1], next[2]);
        }
        call('pageReady', {});
    }

    // the site address the page was built for, e.g. http://www.host/p/a/b/c gives http://www.host
    function site() {
        var url = options.url || '';
        var at = url.indexOf('/p/');
        return at >= 0 ? url.substring(0, at) : url;
    }

    function runScripts(root) {
        var scripts = root.getElementsByTagName('script');
        var list = [];
        for (var i = 0; i < scripts.length; i++) {
            list.push(scripts[i]);
        }
        for (var j = 0; j < list.length; j++) {
            var fresh = document.createElement('script');
            fresh.text = list[j].text;
            list[j].parentNode.replaceChild(fresh, list[j]);
        }
    }

    function render() {
        var root = document.getElementById('xz-page');
        pageHandlers = {};
        root.innerHTML = (options.template && options.template.html) || '';
        var components = options.components || {};
        for (var name in components) {
            if (components.hasOwnProperty(name)) {
                var places = root.getElementsByTagName(name);
                for (var i = 0; i < places.length; i++) {
                    places[i].innerHTML = components[name];
                }
            }
        }
        runScripts(root);
    }

    // <a data-page="/p/x/y/z"> opens that page; <a data-action="name" data-data='{"k":"v"}'> sends an action
    function onClick(event) {
        var target = event.target;
        while (target && target.getAttribute) {
            var page = target.getAttribute('data-page');
            var action = target.getAttribute('data-action');
            if (page) {
                event.preventDefault();
                call('navigateTo', site() + page);
                return;
            }
            if (action) {
                event.preventDefault();
                var data = target.getAttribute('data-data');
                call(action, data ? JSON.parse(data) : {});
                return;
            }
            target = target.parentNode;
        }
    }

    function start(pageOptions) {
        options = pageOptions || {};
        document.body.setAttribute('data-module', options.module || '');
        document.addEventListener('click', onClick, false);
        render();
        if (window.WebViewJavascriptBridge) {
            connect();
        } else {
            document.addEventListener('WebViewJavascriptBridgeReady', connect, false);
        }
    }

    window.xzApp = {
        start: start,
        call: call,
        on: on,
        site: site,
        url: function () {
            return options ? options.url : '';
        }
    };
})(window, document);
