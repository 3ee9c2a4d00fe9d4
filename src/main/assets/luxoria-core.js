// Luxoria page: a control for every bridge call on window.Fenvarex, an event log, and the licence wall.
(function () {
    var logEl = document.getElementById('log');
    var wall = document.getElementById('lxWall');
    var nextId = 1;

    function parse(v) {
        if (typeof v !== 'string') return v;
        try { return JSON.parse(v); } catch (e) { return v; }
    }

    function log(text) {
        var lines = (text + '\n' + logEl.textContent).split('\n');
        logEl.textContent = lines.slice(0, 200).join('\n');
    }

    function call(name, args) {
        log('→ ' + name + '(' + args.map(function (a) { return JSON.stringify(a); }).join(', ') + ')');
        try {
            return window.Fenvarex[name].apply(window.Fenvarex, args);
        } catch (e) {
            log('! ' + name + ' : ' + e.message);
        }
    }

    function value(id) {
        var el = document.getElementById(id);
        if (el.type === 'checkbox') return el.checked;
        if (el.type === 'number') return Number(el.value);
        return el.value;
    }

    function applyLicense(lic) {
        if (!lic || typeof lic !== 'object') return;
        var locked = lic.lock !== 'none';
        wall.hidden = !locked;
        document.getElementById('main').inert = locked;
        document.getElementById('lxMsg').textContent = lic.msg || 'Licence non valide (' + lic.lock + ').';
        document.getElementById('lxCode').textContent = lic.code || '';
        if (locked) document.getElementById('lxRetry').focus();
    }

    document.addEventListener('click', function (e) {
        var b = e.target.closest('[data-call]');
        if (!b) return;
        var args = b.dataset.args ? b.dataset.args.split(',').map(value) : [];
        if (b.dataset.lit) args.push(b.dataset.lit);
        if (b.hasAttribute('data-cb')) args.push('c' + nextId++);
        call(b.dataset.call, args);
    });

    window.onNative = function (json) {
        var ev = parse(json);
        var type = ev && ev.type;
        if (type === 'time') {
            document.getElementById('status').textContent = 'Position : ' + JSON.stringify(ev);
            return;
        }
        log('← ' + JSON.stringify(ev));
        if (type === 'license') applyLicense(ev);
        if (type === 'state') document.getElementById('status').textContent = 'État : ' + ev.state;
        if (type === 'insets') {
            document.body.style.paddingLeft = (32 + (ev.left || 0)) + 'px';
            document.body.style.paddingRight = (32 + (ev.right || 0)) + 'px';
        }
    };

    window.onNativeReply = function (id, payload, status) {
        var data = parse(payload);
        log('← réponse ' + id + ' [' + status + '] ' + JSON.stringify(data));
        if (status == 200 && data && data.lock) applyLicense(data);
    };

    window.onNativeMessage = function (name, payload, gen) {
        log('← message ' + name + ' (' + gen + ') ' + JSON.stringify(parse(payload)));
    };

    // Back closes an open panel (1); with none open, or behind the wall, the app leaves (0).
    window.onBack = function () {
        var open = document.querySelectorAll('details[open]');
        if (!wall.hidden || !open.length) return 0;
        open[open.length - 1].open = false;
        open[open.length - 1].querySelector('summary').focus();
        return 1;
    };

    call('request', ['license', 'c' + nextId++]);
})();
