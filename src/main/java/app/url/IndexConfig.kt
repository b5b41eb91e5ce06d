package app.url

/** Marks a download source that is served from an index; MediaUrls leaves such sources out of its plain list. */
class IndexConfig
