/*
 * The reader's small DOM helper, loaded before the reader's page scripts (epubStyle.js,
 * epubxNote.js): $(selector | element | list) wraps the matching elements in a list with the few
 * calls those scripts use.
 */
(function (window, document) {
    function Wrapped(elements) {
        this.elements = elements;
        this.length = elements.length;
    }

    Wrapped.prototype.each = function (fn) {
        for (var i = 0; i < this.elements.length; i++) {
            fn.call(this.elements[i], i, this.elements[i]);
        }
        return this;
    };

    Wrapped.prototype.css = function (name, value) {
        return this.each(function () {
            this.style.setProperty(name, value);
        });
    };

    Wrapped.prototype.addClass = function (name) {
        return this.each(function () {
            this.classList.add(name);
        });
    };

    Wrapped.prototype.removeClass = function (name) {
        return this.each(function () {
            this.classList.remove(name);
        });
    };

    Wrapped.prototype.on = function (type, fn) {
        return this.each(function () {
            this.addEventListener(type, fn, false);
        });
    };

    Wrapped.prototype.first = function () {
        return this.elements.length ? this.elements[0] : null;
    };

    window.$ = function (target) {
        if (typeof target === 'string') {
            return new Wrapped(Array.prototype.slice.call(document.querySelectorAll(target)));
        }
        if (target && target.length !== undefined && !target.nodeType) {
            return new Wrapped(Array.prototype.slice.call(target));
        }
        return new Wrapped(target ? [target] : []);
    };
})(window, document);
