// Stand-in site rule (shipped in site_rules.zip) for the sample video site that
// stubs/server/server.py serves under /vod/ on any host and port. Format: see stubs/feng/feng.
const VOD = '^https?://[^/]+/vod/';

// The search form every page carries -> SearchInfoData.
function search(doc) {
    const form = doc.find('form#search');
    if (!form) return null;
    const params = {};
    for (const input of form.findAll('input[type=hidden]')) params[input.attr('name')] = input.attr('value') || '';
    const charset = doc.find('meta[charset]');
    return {
        url: doc.abs(form.attr('action')),
        method: (form.attr('method') || 'GET').toUpperCase(),
        header: {},
        key: form.find('input[type=text]').attr('name'),
        params,
        encode: charset ? charset.attr('charset').toUpperCase() : 'UTF-8',
    };
}

// A poster <img data-poster="image page"> -> ppp:/// address parsed by this rule's image page.
function poster(doc, el) {
    const img = el.find('img[data-poster]');
    return img ? dsl.ppp(doc.abs(img.attr('data-poster')), doc.rule) : null;
}

function field(el, cls) {
    const f = el.find('.' + cls);
    return f ? f.text() : null;
}

function link(doc, el) {
    const a = el && el.find('a');
    return a ? doc.abs(a.attr('href')) : null;
}

// Detail and play pages share everything but the player.
function detail(doc) {
    const info = doc.find('div#info');
    return {
        name: field(info, 'name'),
        remark: field(info, 'remark'),
        country: field(info, 'country'),
        genres: dsl.list(field(info, 'genres')),
        year: parseInt(field(info, 'year'), 10) || 0,
        directors: dsl.list(field(info, 'directors')),
        actors: dsl.list(field(info, 'actors')),
        storyline: field(info, 'storyline'),
        sources: doc.findAll('div.source').map(s => ({
            name: s.attr('data-name'),
            value: doc.abs(s.attr('data-href')),
            items: s.findAll('a').map(a => ({ name: a.text(), url: doc.abs(a.attr('href')) })),
            selected: (s.attr('class') || '').split(/\s+/).includes('on'),
            play_mode: parseInt(s.attr('data-mode'), 10),
        })),
    };
}

module.exports = {
    name: 'sample',
    pages: [
        {
            // the site's root only redirects to the first list page
            url: new RegExp(VOD + '(list/|$)'), type: 'movie/list',
            parse: doc => ({
                items: doc.findAll('li.video').map(li => ({
                    name: li.find('a').attr('title'), url: link(doc, li), remark: field(li, 'remark'), poster: poster(doc, li),
                })),
                filters: doc.findAll('div.filter').map(f => ({
                    name: f.attr('data-name'),
                    items: f.findAll('a').map(a => ({
                        name: a.text(), url: doc.abs(a.attr('href')), selected: a.attr('class') === 'on',
                    })),
                })),
                search: search(doc),
                pagination: {
                    current: doc.abs(doc.find('link[rel=canonical]').attr('href')),
                    pre: link(doc, doc.find('.prev')),
                    next: link(doc, doc.find('.next')),
                },
            }),
        },
        {
            url: new RegExp(VOD + 'search/?(\\?|$)'), type: 'movie/search',
            parse: doc => ({
                search: search(doc),
                items: doc.findAll('li.result').map(li => ({
                    name: li.find('a').attr('title'), url: link(doc, li), remark: field(li, 'remark'), poster: poster(doc, li),
                    year: field(li, 'year'), genres: dsl.list(field(li, 'genres')), country: field(li, 'country'),
                    actors: dsl.list(field(li, 'actors')),
                })),
            }),
        },
        { url: new RegExp(VOD + 'video/'), type: 'movie/detail', parse: detail },
        {
            url: new RegExp(VOD + 'play/'), type: 'movie/play',
            parse: doc => Object.assign(detail(doc), {
                playUrl: doc.abs(doc.find('iframe#player').attr('src')), playRule: doc.rule,
            }),
        },
        { url: new RegExp(VOD + 'player/'), type: 'movie/url', parse: doc => ({ url: doc.abs(doc.find('video').attr('src')) }) },
        { url: new RegExp(VOD + 'poster/'), type: 'image/url', parse: doc => ({ url: doc.abs(doc.find('img#poster').attr('src')) }) },
        {
            url: new RegExp(VOD + 'latest'), type: 'text/url',
            parse: doc => ({ url: doc.abs(doc.find('a#latest').attr('href')), rule: doc.rule }),
        },
    ],
};
