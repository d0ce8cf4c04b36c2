// Stand-in for the dsl.js shipped beside the `feng` rule engine (feng.zip): the helpers that site
// rules share. A rule gets this module as `dsl`; each page handler gets `dsl.doc(url, html, rule)`.
'use strict';

const ENTITIES = { amp: '&', lt: '<', gt: '>', quot: '"', apos: "'", nbsp: ' ' };
const VOID = /^(area|base|br|col|embed|hr|img|input|link|meta|source|track|wbr)$/i;

function decode(s) {
    return s.replace(/&(#x[0-9a-f]+|#\d+|[a-z]+);/gi, (m, e) => e[0] !== '#' ? (ENTITIES[e.toLowerCase()] ?? m)
        : String.fromCodePoint(e[1] === 'x' || e[1] === 'X' ? parseInt(e.slice(2), 16) : parseInt(e.slice(1), 10)));
}

// Visible text of an HTML fragment, tags dropped, entities decoded, blanks folded.
function text(html) {
    return html == null ? null : decode(String(html).replace(/<[^>]*>/g, ' ')).replace(/\s+/g, ' ').trim();
}

// Value of attribute `name` in an opening tag, or null.
function attr(tag, name) {
    const m = new RegExp('\\s' + name + '\\s*=\\s*(?:"([^"]*)"|\'([^\']*)\'|([^\\s>]+))', 'i').exec(tag);
    return m ? decode(m[1] ?? m[2] ?? m[3]) : null;
}

// Absolute URL of href against base ("/a?b" on "http://h/x" gives "http://h/a?b").
function abs(base, href) {
    return href == null ? null : new URL(href, base).href;
}

// "a / b, c" gives ["a", "b", "c"].
function list(s) {
    return s == null ? [] : s.split(/\s*[\/,]\s*/).map(x => x.trim()).filter(x => x);
}

// Poster address the app routes through its proxy: the image page is parsed by `rule` (image/url).
function ppp(url, rule) {
    return 'ppp:///?url=' + encodeURIComponent(url) + '&rule=' + encodeURIComponent(rule);
}

// Selector "tag", ".cls", "#id", "[name]", "[name=value]" or a mix such as "div.source[data-mode=0]".
function selector(sel) {
    const m = /^([\w-]*)(?:\.([\w-]+))?(?:#([\w-]+))?(?:\[([\w-]+)(?:=([^\]]*))?\])?$/.exec(sel);
    if (!m) throw new Error('bad selector ' + sel);
    const [, tag, cls, id, name, value] = m;
    return open => (!cls || (attr(open, 'class') || '').split(/\s+/).includes(cls))
        && (!id || attr(open, 'id') === id)
        && (!name || (value === undefined ? attr(open, name) !== null : attr(open, name) === value));
}

// One element: its opening tag and inner HTML, with the same search methods as the document.
function element(open, html, base) {
    return {
        open, html, base,
        attr: name => attr(open, name),
        text: () => text(html),
        find(sel) { return this.findAll(sel)[0] || null; },
        findAll(sel) { return findAll(html, sel, base); },
    };
}

// Elements under html that match sel, in document order (nested matches included).
function findAll(html, sel, base) {
    const tag = /^[\w-]*/.exec(sel)[0];
    const test = selector(sel);
    const opens = new RegExp('<(' + (tag || '[a-zA-Z][\\w-]*') + ')\\b[^>]*>', 'gi');
    const out = [];
    let m;
    while ((m = opens.exec(html)) !== null) {
        if (!test(m[0])) continue;
        const start = m.index + m[0].length;
        let inner = '';
        if (!VOID.test(m[1]) && !m[0].endsWith('/>')) {
            const tags = new RegExp('<(/?)' + m[1] + '\\b[^>]*>', 'gi');
            tags.lastIndex = start;
            let depth = 1, t, end = html.length;
            while (depth > 0 && (t = tags.exec(html)) !== null) {
                if (t[1]) depth--; else if (!t[0].endsWith('/>')) depth++;
                if (depth === 0) end = t.index;
            }
            inner = html.slice(start, end);
        }
        out.push(element(m[0], inner, base));
    }
    return out;
}

// The fetched page: `url`, `rule` (the rule's name), `abs(href)` plus the element methods.
function doc(url, html, rule) {
    const d = element('', html, url);
    d.url = url;
    d.rule = rule;
    d.abs = href => abs(url, href);
    d.query = name => new URL(url).searchParams.get(name);
    return d;
}

module.exports = { decode, text, attr, abs, list, ppp, findAll, doc };
