/*
 * Stand-in for the native DmNetClient bridge library, which is not part of this code base.
 * TCP client slots served by one poll() thread; each message on the wire is a uint32 LE length
 * and its payload. The callback gets type 1 on connect, 2 on disconnect, 0 with each whole
 * message. The encryption keys of SetKey are not applied.
 */
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef void (*Callback)(int index, int type, int len, const char *buf);

typedef struct {
	int fd, connecting;
	unsigned gen;
	char *in, *out;
	size_t inlen, incap, outlen, outcap;
} Slot;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Slot *slots;
static int nslots;
static unsigned gens;	/* numbers each connection, so that stale poll results are skipped */
static Callback cb;
static int wake[2] = {-1, -1};
static pthread_t poller;

static void append(char **b, size_t *len, size_t *cap, const char *p, size_t n) {
	if (*len + n > *cap) {
		*cap = (*len + n) * 2;
		*b = realloc(*b, *cap);
	}
	memcpy(*b + *len, p, n);
	*len += n;
}

static void drop(Slot *s) {
	if (s->fd >= 0)
		close(s->fd);
	s->fd = -1;
	s->gen = ++gens;
	s->connecting = 0;
	s->inlen = s->outlen = 0;
}

static void disconnected(int i) {
	drop(&slots[i]);
	cb(i, 2, 0, "");
}

static void readable(int i) {
	Slot *s = &slots[i];
	char tmp[65536];
	ssize_t n = recv(s->fd, tmp, sizeof tmp, 0);
	if (n == 0 || (n < 0 && errno != EAGAIN && errno != EINTR)) {
		disconnected(i);
		return;
	}
	if (n < 0)
		return;
	append(&s->in, &s->inlen, &s->incap, tmp, n);
	size_t off = 0;
	while (s->inlen - off >= 4) {
		const unsigned char *h = (const unsigned char *)s->in + off;
		uint32_t len = h[0] | h[1] << 8 | h[2] << 16 | (uint32_t)h[3] << 24;
		if (s->inlen - off - 4 < len)
			break;
		cb(i, 0, (int)len, s->in + off + 4);
		off += 4 + len;
	}
	memmove(s->in, s->in + off, s->inlen - off);
	s->inlen -= off;
}

static void writable(int i) {
	Slot *s = &slots[i];
	if (s->connecting) {
		int err = 0;
		socklen_t l = sizeof err;
		getsockopt(s->fd, SOL_SOCKET, SO_ERROR, &err, &l);
		if (err) {
			disconnected(i);
			return;
		}
		s->connecting = 0;
		cb(i, 1, 0, "");
		return;
	}
	ssize_t n = send(s->fd, s->out, s->outlen, MSG_NOSIGNAL);
	if (n < 0) {
		if (errno != EAGAIN && errno != EINTR)
			disconnected(i);
		return;
	}
	memmove(s->out, s->out + n, s->outlen - n);
	s->outlen -= n;
}

static void *run(void *arg) {
	struct pollfd *p = NULL;
	int *idx = NULL, cap = 0;
	unsigned *gen = NULL;
	for (;;) {
		pthread_mutex_lock(&lock);
		if (cap < nslots + 1) {
			cap = nslots + 1;
			p = realloc(p, cap * sizeof *p);
			idx = realloc(idx, cap * sizeof *idx);
			gen = realloc(gen, cap * sizeof *gen);
		}
		int n = 1;
		p[0].fd = wake[0];
		p[0].events = POLLIN;
		for (int i = 0; i < nslots; i++) {
			Slot *s = &slots[i];
			if (s->fd < 0)
				continue;
			p[n].fd = s->fd;
			p[n].events = s->connecting ? POLLOUT : POLLIN | (s->outlen ? POLLOUT : 0);
			gen[n] = s->gen;
			idx[n++] = i;
		}
		pthread_mutex_unlock(&lock);
		if (poll(p, n, 1000) <= 0)
			continue;
		char c[64];
		if (p[0].revents)
			while (read(wake[0], c, sizeof c) > 0)
				;
		pthread_mutex_lock(&lock);
		for (int k = 1; k < n; k++) {
			int i = idx[k];
			/* the slot may have been reset or reconnected meanwhile */
			if (!p[k].revents || i >= nslots || slots[i].gen != gen[k])
				continue;
			if (p[k].revents & (POLLOUT | POLLERR | POLLHUP))
				writable(i);
			if (slots[i].gen == gen[k] && (p[k].revents & (POLLIN | POLLHUP)))
				readable(i);
		}
		pthread_mutex_unlock(&lock);
	}
	return arg;
}

static void poke(void) {
	char c = 0;
	if (write(wake[1], &c, 1) < 0) {
		/* the pipe is full: the poll thread wakes anyway */
	}
}

void Init(int count, Callback call) {
	pthread_mutex_lock(&lock);
	if (wake[0] < 0) {
		if (pipe(wake) == 0) {
			fcntl(wake[0], F_SETFL, O_NONBLOCK);
			fcntl(wake[1], F_SETFL, O_NONBLOCK);
			pthread_create(&poller, NULL, run, NULL);
		}
	}
	for (int i = 0; i < nslots; i++) {
		drop(&slots[i]);
		free(slots[i].in);
		free(slots[i].out);
	}
	free(slots);
	slots = calloc(count, sizeof *slots);
	for (int i = 0; i < count; i++)
		slots[i].fd = -1;
	nslots = count;
	cb = call;
	pthread_mutex_unlock(&lock);
	poke();
}

void SetConfig(int index, int send, int sendmax, int send2, int sendmax2, int in, int inmax, int inmax2) {
	/* buffer sizes: the buffers here grow as needed */
}

void SetKey(int index, int enkey1, int enkey2, int dekey1, int dekey2) {
	/* keys are not applied (see the top of the file) */
}

int ClientConnect(int index, const char *ip, int port) {
	struct sockaddr_in a;
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	if (index < 0 || index >= nslots || inet_pton(AF_INET, ip, &a.sin_addr) != 1)
		return 0;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return 0;
	fcntl(fd, F_SETFL, O_NONBLOCK);
	if (connect(fd, (struct sockaddr *)&a, sizeof a) < 0 && errno != EINPROGRESS) {
		close(fd);
		return 0;
	}
	pthread_mutex_lock(&lock);
	drop(&slots[index]);
	slots[index].fd = fd;
	slots[index].connecting = 1;
	pthread_mutex_unlock(&lock);
	poke();
	return 1;
}

int ClientStart(int index, const char *ip, int port) {
	return ClientConnect(index, ip, port);
}

void SendData(int index, const char *p, int len) {
	unsigned char h[4] = {len & 255, len >> 8 & 255, len >> 16 & 255, len >> 24 & 255};
	pthread_mutex_lock(&lock);
	if (index >= 0 && index < nslots && slots[index].fd >= 0) {
		Slot *s = &slots[index];
		append(&s->out, &s->outlen, &s->outcap, (const char *)h, 4);
		append(&s->out, &s->outlen, &s->outcap, p, len);
	}
	pthread_mutex_unlock(&lock);
	poke();
}
